/*
 * Runs a batch of FTP uploads and downloads over one session and reports a result string per file
 * rather than throwing. FTPFiles connects, logs in, sets the transfer type and connection mode,
 * and records the login directory. A failure in any of these steps puts that step's error in every
 * result and ends the session. Each file is then moved to its remote directory, transferred, and
 * checked by comparing local and remote sizes, and a failure marks only that file. FTPPut and
 * FTPGet wrap one file with fixed settings.
 */
package com.prilazo.utils;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.File;
import java.io.IOException;

//******************************************************************************************************
//  Purspose Of Class: This class is a functional wrapper to a simple call to an FTPClient 
//
//  Description Of Class: All FTP work should be done through this Class  
//
//******************************************************************************************************

public class FTPUtils 
{

	private static String cvsId = "$Id: FTPClientTest.java,v 1.3 2002/11/19 22:00:41 devuser Exp $";

	// Return Codes

	public static String SUCCESS                                     = "SUCCESS";
	public static String INVALID_PARAMETERS                          = "000";
	public static String NO_CONNECTION_ERR                           = "001";
	public static String CANNOT_LOGIN_ERR                            = "002";
	public static String SET_TRANSFERR_TYPE_ERR                      = "003";
	public static String PWD_COMMAND_ERR                             = "004";
	public static String CD_COMMAND_ERR                              = "005";
	public static String NO_SOURCE_FILE_ERR                          = "006";
	public static String UNKNOWN_PUT_ERR                             = "007";
	public static String UNKNOWN_GET_ERR_OR_GET_SOURCE_NON_EXISTANT  = "008";
	public static String GET_FILE_SIZE_ERR                           = "009";
	public static String WRONG_FILE_SIZE_ERR                         = "010";

	//*************************************************************************************************
	//
	//   String FTPPut( HOST, USERNAME, PASSWORD, "fileNameWithPath", "remoteDirectory" )
	//
	//*************************************************************************************************

	public static String FTPPut( String	host, String username, String password, String fileName, String	remoteDir  )
	throws FTPException
	{
		String	result;
		String[]	retVals;

		// One-file upload: binary, active mode, port 21 and no debug output. A failed change into
		// remoteDir falls back to the login directory instead of skipping the file.
		retVals = FTPFiles( host, username, password, new String[] { fileName }, new String[] { remoteDir }, new boolean[] { true }, true, true, 21, false, true  );
		result  = retVals[0];
		return( result );

	}

	//*************************************************************************************************
	//
	//   String FTPGet( HOST, USERNAME, PASSWORD, "fileNameWithPath", "remoteDirectory" )
	//
	//*************************************************************************************************

	public static String FTPGet( String host, String username, String password, String fileName, String remoteDir )
	throws FTPException
	{
		String	result;
		String[]	retVals;

		// Like FTPPut but downloading, with ignoreCdErrors false, so an unreachable remoteDir
		// gives CD_COMMAND_ERR instead of fetching from the login directory.
		retVals = FTPFiles( host, username, password, new String[] { fileName }, new String[] { remoteDir }, new boolean[] { false }, true, true, 21, false, false  );
		result  = retVals[0];
		return( result );

	}


	//*************************************************************************************************
	//
	//   String[] FTPFiles( host, username, password, "fileNames", "remoteDirctories", putFlags, binary, activeMode, port, debug, ignoreCdErrors );
	//
	//   putFlags[ n ] = true  to put the file
	//   putFlags[ n ] = false to get the file
	//
	//   activeMode = true  for active mode ( client listens )
	//   activeMode = false for passive mode ( server listens )
	//
	//*************************************************************************************************

	public static String[] FTPFiles( String	 host, String username,    String password, String[] fileNames,
									 String[] remoteDirs, boolean[] putFlags,  boolean binary,  boolean activeMode,
									 int	  port,	 boolean debug,   boolean ignoreCdErrors
								   )
    throws FTPException
	{

		String		  DIRSEP       = PropertyFile.getDataDictionary().getString( "DIRSEP" );
		String[]	  results      = new String[ fileNames.length ];
		FTPClient	  ftpClient    = null;
		String		  homeDir      = null;
		File		  localFile;
		// Shared by the setup steps. Each finally block returns as soon as it is set, so it never
		// carries into a later step.
		Throwable 	  error        = null;
		long		  localFileSize, remoteFileSize;
		String		  message, fileName;

		// Placeholder only; every return below overwrites all entries.
		populateStringArray( results, "***" );

		// putFlags must match fileNames one to one, while remoteDirs may be shorter. A mismatch is
		// reported in every result before any connection is opened.
		if  ( fileNames.length != putFlags.length )
		{
			message = 	INVALID_PARAMETERS + " - You Supplied : " + fileNames.length +
						" File Names, however you supplied " + putFlags.length + " File Put/Get Flags";
			populateStringArray( results, message );
			System.out.println( message );
			return( results );
		}

	    try
		{
			// Initialise connection
			ftpClient = new FTPClient( host, port );
		}
	    catch ( IOException ex )
		{ error = ex; }
	    catch ( FTPException ex )
		{ error = ex; }
		finally
		{

			// Returning from finally ends the method with the connection error in every result;
			// there is no client to quit.
			if  ( error != null )
			{
				message = 	NO_CONNECTION_ERR + " - Could Not Open Connection To : '" + host +
							"' On Port Number " + port + " \n" + error.toString();
				populateStringArray( results, message );

				System.out.println( message );
				return( results );
			}

		}

		// turn on debugging of the FTP commands and responses
		ftpClient.debugResponses( debug );

	    try
		{
			// login to ftp host
			ftpClient.login( username, password );
		}
	    catch ( IOException ex )
		{ error = ex; }
	    catch ( FTPException ex )
		{ error = ex; }
		finally
		{

			// From here a client exists, so each setup failure ends the session through quit
			// before returning.
			if  ( error != null )
			{
				message = 	CANNOT_LOGIN_ERR + " - Could Not Log In Using Uersname : '" + username +
							"' And Password : '********' \n" + error.toString();
				populateStringArray( results, message );

				System.out.println( message );
				quit( ftpClient );
				return( results );
			}

		}

	    try
		{
			// set binary type transfer
			if  ( binary )
				ftpClient.setType( FTPTransferType.BINARY );
			else
				ftpClient.setType( FTPTransferType.ASCII  );
		}
	    catch ( IOException ex )
		{ error = ex; }
	    catch ( FTPException ex )
		{ error = ex; }
		finally
		{

			if  ( error != null )
			{
				message = 	SET_TRANSFERR_TYPE_ERR + " - Could Not Set Transferr Type To : " + 
							( binary ? "BINARY" : "ASCII" ) + " \n" + error.toString();
				populateStringArray( results, message );

				System.out.println( message );
				quit( ftpClient );
				return( results );
			}

		}

		// Set Connection Mode

		if  ( activeMode )
			ftpClient.setConnectMode( FTPConnectMode.ACTIVE );
		else
			ftpClient.setConnectMode( FTPConnectMode.PASV );

	    // Each given remote directory is entered from this login directory, so relative entries in
	    // remoteDirs resolve against it rather than against the previous file's directory.
	    try
		{
			// Get The Home Directory To Use In Error Reporting

			homeDir = ftpClient.pwd();           
		}
	    catch ( IOException ex )
		{ error = ex; }
	    catch ( FTPException ex )
		{ error = ex; }
		finally
		{

			if  ( error != null )
			{
				message = 	PWD_COMMAND_ERR + " - Could Not Set Transferr Type To : " + 
							( binary ? "BINARY" : "ASCII" ) + " \n" + error.toString();
				populateStringArray( results, message );

				System.out.println( message );
				quit( ftpClient );
				return( results );
			}

		}

		String remoteDir = homeDir;

		// From here a failure overwrites only its own file's entry, and continue moves to the next
		// file, so one bad file does not stop the rest.
		populateStringArray( results, SUCCESS );

		for ( int fileCount = 0; fileCount < fileNames.length; fileCount++ )
		{

			// Change To The Remote Directory For This File

			if (  ( fileCount < remoteDirs.length ) && ( remoteDirs[fileCount] != null ) && ( remoteDirs[fileCount].length() > 0 ) )
			{

				// Reached only for a non-empty remote directory. Otherwise no cd is sent, and the
				// file is transferred wherever the previous file left the session, which is the
				// login directory for the first file.
				try
				{

					// Revert to home directory before we try to access the next directory
					ftpClient.chdir( homeDir );              

					// remoteDir is set to homeDir first and advanced only after chdir succeeds, so
					// with ignoreCdErrors it names the login directory the session fell back to. A
					// failed return to homeDir is still reported by the outer catch.
					if  ( ignoreCdErrors )
					{

						try
						{
							remoteDir = homeDir;
							ftpClient.chdir( remoteDirs[ fileCount ] );              
							remoteDir = remoteDirs[ fileCount ];
						}
						catch ( IOException ex )
						{ }
						catch ( FTPException ex )
						{ }

					}
					else
					{
						ftpClient.chdir( remoteDirs[ fileCount ] );              
						remoteDir = remoteDirs[ fileCount ];
					}

				}
				catch ( IOException ex )
				{
					results[fileCount] =    CD_COMMAND_ERR + " - Could Not Change Directory To : '" + remoteDirs[ fileCount ] + "' \n" + ex.toString();
					System.out.println( results[fileCount] );
					continue;
				}
				catch ( FTPException ex )
				{
					results[fileCount] =    CD_COMMAND_ERR + " - Could Not Change Directory To : '" + remoteDirs[ fileCount ] + "' \n" + ex.toString();
					System.out.println( results[fileCount] );
					continue;
				}

			}

			// The remote name is FileUtils.getName of the local path; the transfer and the size
			// check both use it in the current remote directory.
			fileName = com.prilazo.utils.FileUtils.getName( fileNames[fileCount] );

			if  ( putFlags[fileCount] )
			{

				localFile = new File( fileNames[fileCount] );

				if  ( ! localFile.exists() )
				{
					results[fileCount] = NO_SOURCE_FILE_ERR + " - Source File Does Not Exist : '" + fileNames[fileCount] + "'";
					System.out.println( results[fileCount] );
					continue;
				}

				try
				{
					ftpClient.put( fileNames[ fileCount ], fileName, false );
				}
				catch ( IOException ex )
				{
					results[fileCount] = UNKNOWN_PUT_ERR + " - Unexpected Error Putting File : '" + fileNames[fileCount] + "' \n" + ex.toString();
					System.out.println( results[fileCount] );
					continue;
				}
				catch ( FTPException ex )
				{
					results[fileCount] = UNKNOWN_PUT_ERR + " - Unexpected Error Putting File : '" + fileNames[fileCount] + "' \n" + ex.toString();
					System.out.println( results[fileCount] );
					continue;
				}

			}
			else
			{

				try
				{
					// The server file is read by that name and written to the full local path. The
					// existence check after it catches a transfer that raised nothing yet left no
					// local file.
					ftpClient.get( fileNames[ fileCount ], fileName );
				}
				catch ( IOException ex )
				{
					results[fileCount] = UNKNOWN_GET_ERR_OR_GET_SOURCE_NON_EXISTANT + " - Unexpected Error Getting File : '" + fileName + "', Home Directopry: '" + homeDir + "', Remote File Path: '" + remoteDir + "', File Probably Doesn't Exist \n" + ex.toString();
					System.out.println( results[fileCount] );
					continue;
				}
				catch ( FTPException ex )
				{
					results[fileCount] = UNKNOWN_GET_ERR_OR_GET_SOURCE_NON_EXISTANT + " - Unexpected Error Getting File : '" + fileName + "', Home Directopry: '" + homeDir + "', Remote File Path: '" + remoteDir  + "', File Probably Doesn't Exist \n" + ex.toString();
					System.out.println( results[fileCount] );
					continue;
				}

				localFile = new File( fileNames[fileCount] );

				if  ( ! localFile.exists() )
				{
					results[fileCount] = NO_SOURCE_FILE_ERR + " - Got File Does Not Exist!!!! : '" + fileNames[fileCount] + "'";
					System.out.println( results[fileCount] );
					continue;
				}

			}

			localFileSize = localFile.length();
			// Never compared as -2, because a failed size request skips the file.
			remoteFileSize = -2;

			// check remote file size matches local file size

			try
			{
				remoteFileSize = ftpClient.size( fileName );
			}
			catch ( IOException ex )
			{
				results[fileCount] = GET_FILE_SIZE_ERR + " - Unexpected Error Getting Size Of Remote File : '" + fileNames[fileCount] + "' \n" + ex.toString();
				System.out.println( results[fileCount] );
				continue;
			}
			catch ( FTPException ex )
			{
				results[fileCount] = GET_FILE_SIZE_ERR + " - Unexpected Error Getting Size Of Remote File : '" + fileNames[fileCount] + "' \n" + ex.toString();
				System.out.println( results[fileCount] );
				continue;
			}

			// This is the last check, so no continue follows. A 1024-byte local file that the
			// server reports as 1020 bytes gives "010 - File Size Mismatch, localFileSize : 1024,
			// remoteFileSize : 1020".
			if  ( localFileSize != remoteFileSize )
			{
				results[fileCount] = WRONG_FILE_SIZE_ERR + " - File Size Mismatch, localFileSize : " + localFileSize + ", remoteFileSize : " + remoteFileSize;
				System.out.println( results[fileCount] );
			}

		}

	    // Results are returned only if QUIT succeeds; otherwise the method throws, and the
	    // per-file results are lost although the transfers already ran. IOException is rewrapped
	    // so callers see only FTPException.
	    try
		{
			// quit session
			ftpClient.quit();
			return( results );
		}
	    catch ( IOException ex )
		{
			System.out.println( ex.toString() );
			throw new FTPException (  ex.toString() );
	    }
	    catch ( FTPException ex )
	    {
			System.out.println( ex.toString() );
			throw ex;
	    }

	}

	// Ends the session after a failed step; QUIT closes the control connection even when the
	// server refuses it.
	private static void quit( FTPClient ftpClient )
	{
		// Any exception is swallowed so that a failure while quitting cannot replace the error
		// results the caller is about to get.
		try
		{
			ftpClient.quit();
		}
		catch ( Exception ex )
		{ }
	}

	/**
	 * Sets every element to value; an empty array is left as it is.
	 */
	private static void populateStringArray( String[] values, String value )
	{

		for ( int count = 0; count < values.length; count++ )
		{

			 values[count] = value;
			 
		}

	}

}
