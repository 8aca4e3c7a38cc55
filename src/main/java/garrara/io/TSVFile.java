/*
 * Reads a tab-separated text file whose first line must contain the label VERSION followed by a
 * version string, then returns the remaining lines one at a time as fixed-size field arrays. The
 * constructor opens the file and parses the version, and it sets initialisedOk only when both
 * succeed; until then getNextLineFields returns null. A bad version line or any rejected data line
 * marks the file bad, and close then renames the file aside.
 */
package garrara.io;

import garrara.app.Version;
import garrara.auctionsieve.AuctionSieve;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class TSVFile
{

	private String filename;
	private int fieldCount;
	private BufferedReader br;
	private int currentLine;

	private static final String VERSION_LABEL = "VERSION";
	public Version version;

	public String currentLineStr;
	boolean initialisedOk;
	boolean fileIsBad;

	public TSVFile(String filename, int fieldCount)
	{

		try
		{
			this.filename = filename;
			br = new BufferedReader(new FileReader(filename));
			currentLine = 0;
			this.fieldCount = fieldCount;

			String versionLine = br.readLine();
			if ((versionLine == null) || (versionLine.contains(VERSION_LABEL) == false))
			{

				fileIsBad = true;
				Throwable throwable = new Throwable(filename + " does not start with VERSIONXXX");
				AuctionSieve.showGenericExceptionMessage("reading the ebay items from " + filename, throwable,
						"First line of <" + filename + "> is <" + versionLine + ">");
				return;
			}

			// The text after the label is the version, wherever the label sits in the line:
			// "VERSION1.2" yields "1.2".
			String versionStr = versionLine.substring(versionLine.indexOf(VERSION_LABEL) + VERSION_LABEL.length());
			this.version = new Version(versionStr);

		} catch (IOException e)
		{
			AuctionSieve.showGenericExceptionMessage("reading the ebay item file: " + filename, e,
					"Problem reading " + filename);
			return;
		}
		initialisedOk = true;

	}

	public void close()
	{
		try
		{
			if (br != null)
			{
				br.close();
			}
			// A file flagged bad, by the constructor or by a rejected line, is renamed only here,
			// after the reader is closed.
			if (fileIsBad == true)
			{
				renameFileToBad();
			}
		} catch (IOException e)
		{
		}
	}

	private void renameFileToBad() throws IOException
	{

		br.close();
		File oldFile = new File(filename);
		File newFile = null;
		// Picks the first free name from filename.bad1.txt up to filename.bad999.txt.
		for (int i = 1; i < 1000; i++)
		{

			String badFilename = filename + ".bad" + i + ".txt";
			newFile = new File(badFilename);
			if (newFile.exists() == false)
			{
				break;
			}
		}
		oldFile.renameTo(newFile);
	}

	// returns fields if next line is good, or null if end of file,
	// otherwise throws BadLineException
	public String[] getNextLineFields() throws BadLineException
	{

		if (initialisedOk == false)
			return null;

		// Skips comment lines that start with '#' and empty lines; end of file returns null.
		do
		{
			currentLine++;
			try
			{
				currentLineStr = br.readLine();
			} catch (IOException e)
			{
				throw new RuntimeException(e.toString());
			}
			if (currentLineStr == null)
			{
				return null;
			}

		} while (isCommentLine(currentLineStr) || isBlankLine(currentLineStr));
		// Tabs are returned as tokens so that two adjacent tabs can be seen as an empty field.
		// Example with fieldCount 3: "a\t\tb" gives the tokens a, tab, tab, b; the second tab
		// follows another tab and stores "", so the result is [a, "", b].
		StringTokenizer st = new StringTokenizer(currentLineStr, "\t", true);
		// Fewer tokens than fields means too few columns, and the loop below rejects more fields
		// than fieldCount. Fields the loop never reaches, such as a trailing empty one, stay null.
		if (st.countTokens() < fieldCount)
		{
			fileIsBad = true;
			throw new BadLineException("Line " + currentLine + " in " + this.filename + " is bad");
		}
		boolean lastTokenWasSeparator = true;
		String[] fields = new String[fieldCount];
		int field = 0;
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			if (token.equals("\t"))
			{
				if (lastTokenWasSeparator == true)
				{
					if (field < fieldCount)
					{
						fields[field] = "";
						field++;
					} else
					{
						fileIsBad = true;
						throw new BadLineException("Line " + currentLine + " in " + this.filename + " is bad");
					}
				}
				lastTokenWasSeparator = true;
			} else
			{
				if (field < fieldCount)
				{
					fields[field] = token;
					lastTokenWasSeparator = false;
					field++;
				} else
				{
					fileIsBad = true;
					throw new BadLineException("Line " + currentLine + " in " + this.filename + " is bad");
				}
			}
		}
		return fields;

	}

	private boolean isCommentLine(String line)
	{
		return ((line.length() > 0) && (line.charAt(0) == '#'));
	}

	private boolean isBlankLine(String line)
	{
		return line.equals("");
	}
}
