package com;

public class VersionInfo 
{
	private static int version_MAJOR = 0;
	private static int version_MINOR = 2;


        /**
	 * The version major.
	 *
	 * @return version
	 */
	public static int getVersion_MAJOR() 
	{
		return version_MAJOR;
	}
	
	/**
	 * The version minor.
	 *
	 * @return version
	 */
	public static int getVersion_MINOR() 
	{
		return version_MINOR;
	}
	

	
        /**
	 * Return version as a string in "vMAJOR.MINOR" form.
	 *
	 * @return version string
	 */
	public static String getString() 
	{
		// With major 0 and minor 2 this yields "v0.2".
		return "v" + getVersion_MAJOR() + "." + getVersion_MINOR();
	}
	
       public void VersionInfo() 
       {
       }
       
       @Override
       public String toString() 
       {
       	// Same text as getString, so printing an instance shows the version.
       	return getString();
       }
}
