/*
 * Checks that BufferCollector splits incoming bytes into lines, drops the carriage return before a
 * newline, and keeps a trailing partial line until a later read completes it.
 */
package com;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class BufferCollectorTest {

    static String line(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    @Test
    void splitsLinesDropsCarriageReturnAndKeepsUnfinishedLine() throws Exception {
        BufferCollector buffer = new BufferCollector();
        // The listener does nothing, so the results are read only through getLineArray.
        buffer.setRxDoneEventListener(data -> { });
        buffer.readInputStream(new ByteArrayInputStream("ab\r\ncd".getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, buffer.getLineArray().size());
        assertEquals("ab", line(buffer.getLineArray().get(0)));
        // The held "cd" is joined to this chunk's "ef", so the list grows from 1 to 3 entries:
        // "ab", "cdef", "gh".
        buffer.readInputStream(new ByteArrayInputStream("ef\ngh\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(3, buffer.getLineArray().size());
        assertEquals("cdef", line(buffer.getLineArray().get(1)));
        assertEquals("gh", line(buffer.getLineArray().get(2)));
    }
}
