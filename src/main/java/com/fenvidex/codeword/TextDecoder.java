/*
 * Transforms text with rot13 on ASCII letters, then swaps each digit with a paired symbol and '_'
 * with '?'. Both steps undo themselves and touch different characters, so applying decodeText
 * twice returns the input.
 */
package com.fenvidex.codeword;

public class TextDecoder {
	
	// Compute a simple rot13 encryption on the string
	private static String rot13(String in) {
		String out = "";
		for(int i=0;i<in.length();i++) {
			char c = in.charAt(i);
			// Only ASCII letters move; every other character passes through unchanged.
			if(c >= 'a' && c <= 'm') c += 13;
			else if(c >= 'A' && c <= 'M') c += 13;
			else if(c >= 'n' && c <= 'z') c -= 13;
			else if(c >= 'N' && c <= 'Z') c -= 13;
			out += c;
		}
		
	    return out;
	  }
	
	// rot13 the text, then swap each digit with its paired symbol
	public static String decodeText(String text) {	
		String notText = rot13(text);
		String theText = "";
		
		for(int i=0;i<notText.length();i++) {
			char c = notText.charAt(i);
			
			char next=c;
			
			// Example: "a1?" becomes "n1?" after rot13, then '1' turns to '@' and '?' to '_',
			// giving "n@_".
			switch(c) {
				case '1': theText += "@"; break;
				case '@': theText += "1"; break;
				
				case '2': theText += "!"; break;
				case '!': theText += "2"; break;
				
				case '3': theText += "#"; break;
				case '#': theText += "3"; break;
				
				case '4': theText += "$"; break;
				case '$': theText += "4"; break;
				
				case '5': theText += "^"; break;
				case '^': theText += "5"; break;

				case '6': theText += "*"; break;
				case '*': theText += "6"; break;

				case '7': theText += ")"; break;
				case ')': theText += "7"; break;

				case '8': theText += "("; break;
				case '(': theText += "8"; break;

				case '9': theText += "["; break;
				case '[': theText += "9"; break;

				case '0': theText += "]"; break;
				case ']': theText += "0"; break;

				case '_': theText += "?"; break;
				case '?': theText += "_"; break;

				default:
					theText += next;
			}
		}
		
		return theText;
	}
}
