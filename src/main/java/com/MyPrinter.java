/*
 * Turns a MeasRecord into a PDF and then either prints it or copies it to where the user chooses.
 * preparePDFfile writes the record's HTML table into a fragment file under the template directory,
 * fills a Thymeleaf template with the date, type and piston sequence, converts the result to XHTML
 * with Tidy and renders it into a time-stamped file in the output directory. doPrint shows the
 * print dialog and hands this object to a PrinterJob; the job then calls print for each page,
 * which reads fileToPrint and draws that PDF page. fileToPrint is the state the two share, so it
 * must be set before job.print() starts.
 */
package com;

import com.itextpdf.text.DocumentException;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.FileTemplateResolver;
import org.w3c.tidy.Tidy;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class MyPrinter implements Printable {

    private BufferedImage picture = null;

    /**
     * Relative paths, so every file here resolves against the working directory of the process.
     */
    private final static String OUTPUT_PDF_FILE_DIR = "Data/PDFgen";
    private final static String TEMPLATE_DIR = "Data/template";
    private final static String GENERATED_DIR = TEMPLATE_DIR +"/GenData";
    private final static String GENERATED_DATA_FILE = GENERATED_DIR+"/GenData.html";
    /**
     * Header and footer wrap the table in a th:fragment named GenData so a Thymeleaf template can
     * include it by that name.
     */
    private final static String GENERATED_DATA_FILE_HEADER = "<div th:fragment=\"GenData\">\n";
    private final static String GENERATED_DATA_FILE_FOOTER = "\n</div>";

    private final static String UTF_8 = "UTF-8";
    private File fileToPrint = null;

    // ----------  PRINT TO PRINTER -------------------------
    @Override
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {

        try {
            // The whole PDF is read and parsed again on every call, and the printing system may
            // request the same page index more than once.
            byte[] pageByte = FileUtils.readFileToByteArray(fileToPrint);
            PDFFile pdfFile = new PDFFile(ByteBuffer.wrap(pageByte));
            int pdfPageCounter = pdfFile.getNumPages();
            // Job page indexes start at 0, and returning NO_SUCH_PAGE past the last page is what
            // ends the job; e.g. a 2-page PDF prints indexes 0 and 1 and stops at 2.
            if (page > pdfPageCounter - 1) {
                return Printable.NO_SUCH_PAGE;
            }

            // PDF pages are numbered from 1
            PDFPage pdfPage = pdfFile.getPage(page + 1);
            Paper paper = new Paper();

            // An aspect ratio above 1.0 selects landscape; the paper then gets the page's height
            // as its width and its width as its height, because PageFormat swaps them back in
            // landscape. A page of width 842 and height 595 thus gets paper 595 by 842.
            int formatOrientation = (pdfPage.getAspectRatio() > 1.0f) ?
                    PageFormat.LANDSCAPE : PageFormat.PORTRAIT;

            if (formatOrientation == PageFormat.LANDSCAPE){
                paper.setSize(pdfPage.getHeight(), pdfPage.getWidth());
            }
            else {
                paper.setSize(pdfPage.getWidth(), pdfPage.getHeight());
            }

            PageFormat pageFormat = new PageFormat();
            pageFormat.setPaper(paper);
            pageFormat.setOrientation(formatOrientation);

            // Drawing goes to a copy of the job's Graphics, disposed after rendering so the
            // original keeps its state.
            Graphics2D g2d = (Graphics2D) g.create();
            // With the orientation applied, these bounds match the PDF page's own width and height
            // and start at the origin rather than at the imageable area.
            Rectangle imgbounds = new Rectangle(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());

            PDFRenderer renderer = new PDFRenderer(pdfPage, g2d, imgbounds, null, Color.WHITE);

            try {
                // Waits for the page to finish loading before the renderer draws it; an
                // interruption is ignored and drawing goes ahead.
                pdfPage.waitForFinish();
            } catch (InterruptedException ie) {
            }
            renderer.run();
            g2d.dispose();
            System.out.println("Render page: " + (page + 1));
            return Printable.PAGE_EXISTS;
        } catch (IOException e) {
            System.out.println("Error - cannot open printing file");
            e.printStackTrace();
            // Fails the job, so doPrint reports it.
            throw new PrinterException(e.toString());
        }
    }

    /**
     * Returns the file when the job completes, or null when the dialog is cancelled or printing
     * throws PrinterException, including the IOException that print wraps.
     */
    public File doPrint(File file) {
        /* Create a print job */
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName("CRA log: " + file.getName());
        job.setPrintable(this);

        /* And show the print dialog... */
        boolean ok = job.printDialog();
        if (ok) {
            try {
                // Set only after the dialog is accepted, right before the job starts calling
                // print.
                fileToPrint = file;
                job.print();
                return file;
            } catch (PrinterException ex) {
                /* The job did not successfully complete */
                System.out.println("Print fail");
                return null;
            }
        }
        return null;
    }


    // --------- PREPARE PDF FILE AND PRINT -------------------
    public File preparePDFandPrint(MeasRecord rec, File chart) {
        // Null when the PDF could not be built or was not printed; otherwise the printed file.
        File file = preparePDFfile(rec, chart);
        if (file == null) {
            System.out.println("Preparing PDF FAILL");
        } else {

            file = doPrint(file);
        }
        return file;
    }

    // --------- PREPARE PDF FILE AND SAVE AS TO FILE -------------------
    public File savePDF(MeasRecord rec, File chart) {
        File returnFile = null;
        File fileToSave = null;
        File file = preparePDFfile(rec, chart);
        if (file == null) {
            System.out.println("Preparing PDF FAILL");
            return null;
        }
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Specify a file to save");
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("*.pdf", "pdf"));
        // Proposes the generated file's time-stamped name in the dialog.
        fileChooser.setSelectedFile(new File(file.getName()));
        int userSelection = fileChooser.showSaveDialog(null);
        if (userSelection == JFileChooser.APPROVE_OPTION) {
            fileToSave = fileChooser.getSelectedFile();

            String fileName = fileToSave.getName();
            // Drops whatever follows the last dot so pdf can be appended; "report.txt" and
            // "report" both become "report.pdf".
            if (fileName.lastIndexOf('.') != -1) {
                fileName = fileName.substring(0, fileName.lastIndexOf('.'));
            }

            fileName = fileName + ".pdf";

            // Keeps the path up to and including the last separator of the platform. If there is
            // none, the result is the bare name relative to the working directory.
            fileToSave = new File(fileToSave.getAbsolutePath().substring(0
                    , fileToSave.getPath().lastIndexOf(File.separatorChar) + 1 )+ fileName);
            System.out.println("Save as file: " + fileToSave.getAbsolutePath());

            try {
                // The generated PDF stays in the output directory; the chosen file is a copy and
                // overwrites any existing file of that name.
                Files.copy(file.toPath(), fileToSave.toPath(), StandardCopyOption.REPLACE_EXISTING);
                returnFile = fileToSave;
            } catch (IOException e) {
                System.out.println("ERROR: cannot copy PDF file: " + fileToSave.getAbsolutePath());
                e.printStackTrace();
            }
        } else {
            System.out.println("User cancel");
        }
        return returnFile;
    }

    private File preparePDFfile(MeasRecord rec, File chart) {
        System.out.println("== Preparing PDF ==");

        if (rec == null) {
            System.out.println("ERROR: NULL data received");
            return null;
        }

        // The template directory must already exist, whereas the output and fragment directories
        // below are created on demand.
        if (!Files.exists(Paths.get(TEMPLATE_DIR))) {
            System.out.println("ERROR: template directory dosn't exist( \"" + TEMPLATE_DIR+ "\")");
            return null;
        }
        if (!Files.exists(Paths.get(OUTPUT_PDF_FILE_DIR))) {
            try {
                System.out.println("create PDF directory: " + OUTPUT_PDF_FILE_DIR);
                Files.createDirectories(Paths.get(OUTPUT_PDF_FILE_DIR));
            } catch (IOException e) {
                System.out.println("ERROR: cannot create: " + OUTPUT_PDF_FILE_DIR);
                e.printStackTrace();
                return null;
            }
        }
        if (!Files.exists(Paths.get(GENERATED_DIR))) {
            try {
                System.out.println("create generated data html directory: " + GENERATED_DIR);
                Files.createDirectories(Paths.get(GENERATED_DIR));
            } catch (IOException e) {
                System.out.println("ERROR: cannot create: " + GENERATED_DIR);
                e.printStackTrace();
                return null;
            }
        }

        // ------------- prepare data template file -------------------
        if (Files.exists(Paths.get(GENERATED_DATA_FILE))) {
            try {
                Files.delete(Paths.get(GENERATED_DATA_FILE));
            } catch (IOException e) {
                System.out.println("ERROR: cannot delete: " + GENERATED_DATA_FILE);
                e.printStackTrace();
                return null;
            }
        }

        File genDataFile = new File(GENERATED_DATA_FILE);
        // Written in UTF-8, the encoding the template resolver reads it with.
        try (FileWriter fw = new FileWriter(genDataFile, StandardCharsets.UTF_8)) {
            genDataFile.createNewFile();
            fw.write(GENERATED_DATA_FILE_HEADER);
            fw.write(rec.toHtml());
            fw.write(GENERATED_DATA_FILE_FOOTER);
        } catch (IOException e) {
            System.out.println("ERROR: cannot create or write to file" + GENERATED_DATA_FILE);
            e.printStackTrace();
            return null;
        }


        // One timestamp feeds both the date shown in the document and the file name, so the two
        // agree.
        Date currentDate = new Date(System.currentTimeMillis());

        // ------------- prepare data to templates -------------------
        Data data = filMeasData(rec, currentDate);

        FileTemplateResolver fileTemplateResolver = new FileTemplateResolver();
        fileTemplateResolver.setPrefix(TEMPLATE_DIR + "/");
        fileTemplateResolver.setSuffix(".html");
        fileTemplateResolver.setTemplateMode(TemplateMode.HTML);
        fileTemplateResolver.setCharacterEncoding(UTF_8);

        TemplateEngine templateEngine = new TemplateEngine();
        templateEngine.setTemplateResolver(fileTemplateResolver);

        Context context = new Context();

        context.setVariable("data", data);

        // With the resolver's prefix and suffix, the name "template" resolves to
        // Data/template/template.html.
        String renderedHtmlContent = templateEngine.process("template", context);

        // ------------- convert to xHtml -------------------
        String xHtml = null;
        try {
            // The XHTML renderer parses its input as XML and so needs well-formed markup, which
            // the Tidy pass provides.
            xHtml = convertToXhtml(renderedHtmlContent);
        } catch (UnsupportedEncodingException e) {
            System.out.println("ERROR: cannot parse xHtml");
            e.printStackTrace();
            return null;
        }

        // ------------- create PDF file -------------------
        ITextRenderer renderer = new ITextRenderer();

        // Splitting TEMPLATE_DIR on '/' gives "Data" and "template"; that relative path becomes an
        // absolute file URL against the working directory, and relative links in the document
        // resolve against it.
        String baseUrl = null;
        try {
            baseUrl = FileSystems
                    .getDefault()
                    .getPath(TEMPLATE_DIR.split("/")[0], TEMPLATE_DIR.split("/")[1])
                    .toUri()
                    .toURL()
                    .toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        renderer.setDocumentFromString(xHtml, baseUrl);
        // Layout has to run before createPDF.
        renderer.layout();

        SimpleDateFormat formatter= new SimpleDateFormat("dd-MM-yyyy_HHmmss");
        String pdfName = OUTPUT_PDF_FILE_DIR+"/" + formatter.format(currentDate);
        int multiCounter = 0;
        String pdfNameTmp = null;
        // add a "_(n)" suffix until the name is free
        if ( Files.exists(Paths.get(pdfName + ".pdf"))) {
            // Names are time-stamped to the second, so two PDFs in the same second collide; e.g.
            // with NAME.pdf taken the loop tries NAME_(1).pdf, then NAME_(2).pdf, and so on.
            do {
                pdfNameTmp = pdfName + "_(";
                multiCounter++;
                pdfNameTmp = pdfNameTmp + Integer.toString(multiCounter) + ")";
            } while (Files.exists(Paths.get(pdfNameTmp + ".pdf")));
            pdfName = pdfNameTmp;
        }
        pdfName += ".pdf";
        System.out.println("PDF file: " + pdfName);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(pdfName);
        } catch (FileNotFoundException e) {
            System.out.println("ERROR: cannot create file: " + pdfName);
            e.printStackTrace();
            return null;
        }
        try {
            // A DocumentException or IOException closes the stream and returns null.
            renderer.createPDF(outputStream);
        } catch (DocumentException | IOException e) {
            System.out.println("ERROR: cannot write to file: " + pdfName);
            e.printStackTrace();
            IOUtils.closeQuietly(outputStream);
            return null;
        }
        try {
            // A failure to close returns null even though the PDF content has already been
            // written.
            outputStream.close();
        } catch (IOException e) {
            System.out.println("ERROR: cannot close file: " + pdfName);
            e.printStackTrace();
            return null;
        }

        System.out.println("PDF generation success! (" + pdfName + ")");
        return new File(pdfName);
    }

    /**
     * Fills the current date, the record's type and its piston sequence.
     */
    private Data filMeasData(MeasRecord rec, Date curDate) {
        Data data = new Data();
        // A display format with two spaces and colons, unlike the file-name format in
        // preparePDFfile.
        SimpleDateFormat formatter= new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss");
        data.setCurrentDate(formatter.format(curDate));
        data.setMeasureType(rec.getType());
        data.setMeasureInfo(rec.pistonSequence);
        return data;
    }

    public void print(MeasRecord record) {

    }

    /**
     * Bean passed to the template as the variable data; the template reads its three strings
     * through the getters.
     */
    static class Data {
        private String measureInfo;
        private String measureType;
        private String currentDate;
        public String getMeasureInfo() {
            return measureInfo;
        }

        public void setMeasureInfo(String measureInfo) {
            this.measureInfo = measureInfo;
        }

        public String getMeasureType() {
            return measureType;
        }

        public void setMeasureType(String measureType) {
            this.measureType = measureType;
        }

        public String getCurrentDate() {
            return currentDate;
        }

        public void setCurrentDate(String currentDate) {
            this.currentDate = currentDate;
        }
    }

    /**
     * Converts through byte streams in UTF-8 in both directions, matching the encoding the
     * template resolver was given.
     */
    private String convertToXhtml(String html) throws UnsupportedEncodingException {
        Tidy tidy = new Tidy();
        tidy.setInputEncoding(UTF_8);
        tidy.setOutputEncoding(UTF_8);
        tidy.setXHTML(true);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(html.getBytes(UTF_8));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        tidy.parseDOM(inputStream, outputStream);
        // Decoding with a named charset is what makes this method declare
        // UnsupportedEncodingException.
        return outputStream.toString(UTF_8);
    }
}
