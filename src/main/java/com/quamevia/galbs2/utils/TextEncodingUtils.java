/*
 * Checks strings for CJK characters and packs phone numbers into a fixed 11-byte BCD-like form
 * with two characters per byte.
 */
package com.quamevia.galbs2.utils;

import android.text.TextUtils;

import java.lang.Character.UnicodeBlock;

public class TextEncodingUtils 
{  
    /**
     * Besides ideographs, this counts CJK punctuation, full-width and half-width forms and the
     * General Punctuation block, so an ellipsis '…' also returns true.
     */
    private static boolean isCjkChar(char chiChar)
    {   
        UnicodeBlock uniBlock = Character.UnicodeBlock.of(chiChar);   
        return (uniBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || 
        		uniBlock == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
        		uniBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || 
        		uniBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
        		uniBlock == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
        		uniBlock == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || 
        		uniBlock == UnicodeBlock.GENERAL_PUNCTUATION); 
    }
    public static boolean containsCjk(String string)
    {   
    	boolean isContain = false;
        // A null string throws. The scan stops at the first match.
        char[] ch = string.toCharArray();   
        for (int i = 0; i < ch.length; i++)
        {   
            char c = ch[i];   
            if(isCjkChar(c))
            {   
            	isContain = true;   
                break;
            }   
        }   
        return isContain;
    }   
	
	/**
	 * '0' is coded as 10, '+' as 11, '-' as 12 and '*' as 0, and any other non-digit makes
	 * parseInt throw. An odd length is padded with '*', so "108" gives 0x1A, 0x80. Only the first
	 * 22 characters fit; the rest are dropped.
	 */
	public static byte[] encodeBcd(String phone)
	{
		//At most 11 bytes
		byte [] bcd = new byte[11];
		//Initialize the byte array to 0
		for(int i = 0; i < bcd.length; i ++)
		{
			bcd[i] = (byte) 0x00;
		}
		// Null or empty input returns all zeros.
		if(phone == null || TextUtils.isEmpty(phone))
		{
			return bcd;
		}
		int arrIndex = 0;
		int len = phone.length();
		for(int i = 0; i < len; i += 2)
		{
			char c1 = phone.charAt(i);
			char c2;
			if((i + 1) <= (len - 1))
			{
				c2 = phone.charAt(i + 1);
			}
			else
			{
				c2 = '*';
			}
			int val1;
			int val2;
			if(c1 == '0')
			{
				val1 = 10;
			}
			else if(c1 == '+')
			{
				val1 = 11;
			}
			else if(c1 == '-')
			{
				val1 = 12;
			}
			else if(c1 == '*')
			{
				val1 = 0;
			}
			else
			{
				val1 = Integer.parseInt(String.valueOf(c1));
			}
			if(c2 == '0')
			{
				val2 = 10;
			}
			else if(c2 == '+')
			{
				val2 = 11;
			}
			else if(c2 == '-')
			{
				val2 = 12;
			}
			else if(c2 == '*')
			{
				val2 = 0;
			}
			else
			{
				val2 = Integer.parseInt(String.valueOf(c2));
			}
			//The first character goes into the high four bits
			char value = (char) (val1);
			value <<= 4;
			value |= (char) val2;
			if(arrIndex == 11)
			{
				break;
			}
			bcd[arrIndex] = (byte) value;
			arrIndex ++;
		}
		return bcd;
	}
}
