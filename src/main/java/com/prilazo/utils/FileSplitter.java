/*
 * Loads a spreadsheet sheet, a delimited text file or a fixed-width text file into rows and
 * columns that getCell reads back by zero-based row and column. The sheet constructors keep the
 * sheet, take numRows and maxCols from it, and leave dataGrid null. The text constructors start
 * from the private constructor, store each cell through setCell, and count the rows and the widest
 * row as they read lines.
 */
package com.prilazo.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import java.nio.charset.MalformedInputException;

//******************************************************************************************************
//
//  Purspose Of Class: This Class Is Used To Get contents Of A File Into An Array Type Structure
//
//  Description Of Class: Various different sort of constructors handle different types of data.
//                        getCell( x, y ) gets the cell contents of a particular cell.
//                        The constructors do not perform any checking of validity of data etc.
//
//******************************************************************************************************

public class FileSplitter
{
	/**
	 * For text files every line counts as a row, even one that stored no cell. maxCols is the
	 * widest row, so shorter rows read as null beyond their end.
	 */
	public int	  numRows        = 0;
	public int	  maxCols        = 0;

	private ArrayList dataGrid       = null;
	private Sheet excelSheet = null;

	private FileSplitter() { dataGrid = new ArrayList(); }

	//*************************************************************************************************
	//
	// principle function is to scan file and fill the 2 dimension array dataGrid
	// based on the parameters passed in.
	//
	//*************************************************************************************************

	public FileSplitter( String fileName ) throws java.io.IOException, IndexOutOfBoundsException, java.io.FileNotFoundException
	{
		this( fileName, 0 );
	}

	public FileSplitter( String fileName, int sheetNum ) throws java.io.IOException, IndexOutOfBoundsException, java.io.FileNotFoundException
	{

		if ( FileUtils.fileExists( fileName ) )
		{

			try
			{
				excelSheet = ( Workbook.getWorkbook( new File(fileName) ) ).getSheet(sheetNum);
				numRows = excelSheet.getRows();
				maxCols = excelSheet.getColumns();
			}
			catch ( BiffException e )
			{
				throw new IOException( e.toString() );
			}

		}
		else
			throw new FileNotFoundException( fileName );

	}

	public FileSplitter( String fileName, String seperator, String stringQualifier ) throws java.io.IOException, java.io.FileNotFoundException
	{

		this();

		if ( FileUtils.fileExists( fileName ) )
		{

			String 		 line      = "";
			String 		 cellData  = "";
			String       fieldData = "";

			BufferedReader in = new BufferedReader( new InputStreamReader( new FileInputStream( fileName ) ) );
			// rawSeparator rejoins split pieces as given. seperator sits between ' *' on each side
			// in the split pattern, with a backslash added only before '|'.
			String rawSeparator = seperator;

			if	( seperator.equals( "|" ) )
				seperator = "\\" + seperator;

			try
			{

				while ( ( line = in.readLine() ) != null )
				{

					int  col = 0;
					boolean leadingStringQualifier;
					boolean trailingStringQualifier;
					leadingStringQualifier = trailingStringQualifier = false;

					String[] fields = com.prilazo.utils.StringUtils.split( line, " *" + seperator + " *" );

					cellData = "";

					// Pieces are rejoined until they form a whole cell. With separator ',' and a
					// single quote as qualifier, the line 'x,y',z splits into 'x, y' and z. 'x
					// opens a cell, 'x,y' closes it and is stored as x,y in column 0, and z goes
					// to column 1.
					for ( int i = 0; i < fields.length; i++ )
					{

						fieldData = fields[ i ];

						if ( ! cellData.equals( "" ) )
							cellData = cellData + rawSeparator + fieldData;
						else
							cellData = fieldData;

						if ( ( stringQualifier != null ) && ( ! stringQualifier.equals( "" ) ) )
						{
							// The qualifiers are found before doubled ones collapse, and a lone one only
							// opens a cell.
							leadingStringQualifier  = ( cellData.indexOf( stringQualifier ) == 0 );
							trailingStringQualifier = ( ( cellData.length() >= 2 * stringQualifier.length() ) && cellData.lastIndexOf( stringQualifier ) == ( cellData.length() - stringQualifier.length() ) );
						}
						
						// A cell ends when no qualifier is in use, when leading and trailing
						// qualifiers agree (both present or both absent), or at the last piece
						// even if still open, so a final 'abc is stored as abc.
						if ( ( stringQualifier == null ) || ( stringQualifier.equals( "" ) ) || ( leadingStringQualifier == trailingStringQualifier ) || ( i == ( fields.length - 1 ) ) )
						{

							if ( leadingStringQualifier )
							{
								// an unterminated last cell keeps its last character
								cellData = cellData.substring( stringQualifier.length(), ( cellData.length() - ( trailingStringQualifier ? stringQualifier.length() : 0 ) ) );
							}

							if ( ( stringQualifier != null ) && ( ! stringQualifier.equals( "" ) ) )
							{
								// Stripping comes first, so 'a''b' becomes a''b and then a'b.
								cellData = com.prilazo.utils.StringUtils.replace( cellData, stringQualifier + stringQualifier, stringQualifier );
							}
							
							setCell( numRows, col, cellData );
							cellData = "";
							col++;
							
						}
						
					}

					maxCols = ( col > maxCols ) ? col : maxCols;
					numRows++;

				}
			}
			catch ( MalformedInputException e )
			{
				// numRows counts fully read lines, so the reported number is the zero-based index
				// of the failing line.
				throw new java.io.IOException( e.toString() + " on line " + numRows );
			}
			finally
			{
				in.close();
			}

		}
		else
			throw new java.io.FileNotFoundException( fileName );

	}

	public FileSplitter( String fileName, int[] offsets ) throws java.io.IOException, java.io.FileNotFoundException
	{

		this();

		if ( FileUtils.fileExists( fileName ) )
		{

			String line = "";
			String cellData = "";

			BufferedReader in = new BufferedReader( new InputStreamReader( new FileInputStream( fileName ) ) );

			try
			{
				while ((line = in.readLine()) != null)
				{

					int 	offset = 0;
					int 	col    = 0;

					// offsets are widths, and offset sums them, so {3, 5} takes characters 0-2 and
					// 3-7. A field is stored trimmed only if the line holds all of it: ABCdefgh
					// gives ABC and defgh, while ABCde leaves column 1 null. col still advances,
					// so after any line maxCols equals the number of widths.
					for ( int i = 0; i < offsets.length; i++ )
					{

						if	( line.length() >= ( offset + offsets[ i ] ) )
							setCell( numRows, col, line.substring( offset, ( offset + offsets[ i ] ) ).trim() );

						col++;
						offset = offset + offsets[ i ];

					}

					maxCols = ( col > maxCols ) ? col : maxCols;
					numRows++;

				}
			}
			finally
			{
				in.close();
			}

		}
		else
			throw new java.io.FileNotFoundException( fileName );

	}

	//*************************************************************************************************
	//
	// cell data retrieval
	//
	//*************************************************************************************************

	public String getCell( int row, int col )
	{

		// The sheet API takes the column first.
		if (excelSheet != null)
			return excelSheet.getCell(col, row).getContents();

		// Negative indexes, rows past the end and cells past a row's end raise
		// IndexOutOfBoundsException and return null, as do null padding rows.
		if ( dataGrid != null )
			try
			{
				if ( dataGrid.get( row ) != null )
				{
					try
					{
						return (String) ( (ArrayList) dataGrid.get( row ) ).get( col );
					}
					catch ( IndexOutOfBoundsException e )
					{
						return null;
					}
				}
				else
					return null;
			}
			catch ( IndexOutOfBoundsException e )
			{
				return null;
			}

		return null;

	}

	//*************************************************************************************************
	//
	//  Private Methods
	//
	//*************************************************************************************************

	private void setCell( int row, int col, String val )
	{

		// Pads the grid with null rows up to row and creates the row if missing, then pads it with
		// null cells up to col. For example, setCell(2, 1, x) on an empty grid leaves [null, null,
		// [null, x]].
		if ( ( dataGrid.size() <= row ) || ( dataGrid.get( row ) == null ) )
		{

			dataGrid.ensureCapacity( row + 1 );

			for ( int i = dataGrid.size(); i < ( row + 1 ); i++ )
			{
				dataGrid.add( null );
			}

			dataGrid.set( row, new ArrayList() );

		}

		ArrayList ar = (ArrayList) dataGrid.get( row );

		ar.ensureCapacity( col + 1 );

		for ( int i = ar.size(); i < ( col + 1 ); i++ )
			ar.add( null );

		ar.set( col, val );
		dataGrid.set( row, ar );

	}

}
