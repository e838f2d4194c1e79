/*
 * Splits a string on an exact delimiter string, one token per nextToken call; empty pieces are
 * kept, so "a,,b" gives "a", "", "b".
 */
package sk.minotra.text;

public final class Tokenizer
{
	private String remaining;
	private String delimiter;
	
	public Tokenizer(String source, String separator)
	{
		remaining = source;
		delimiter = separator;
	}
	
	public final boolean hasMoreTokens()
	{ 
		// False only after the last token has been returned.
		return remaining != null ? true : false;
	}
	
	public final String nextToken()
	{
		String token;
		int nextIndex = remaining.indexOf(delimiter);
		
		if(nextIndex != -1)
		{
			token = remaining.substring(0, nextIndex);
			remaining = remaining.substring(nextIndex + delimiter.length());
		}
		else
		{
			token = remaining;
			remaining = null;
		}
		
		return token;
	}
}
