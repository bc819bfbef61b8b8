// Stand-in for the Easemob SDK's HanziToPinyin: splits text into tokens whose target is the pinyin (ASCII) of the source, via ICU.
package com.easemob.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

public class HanziToPinyin {

	public static class Token {
		public String source;
		public String target;
	}

	private static final HanziToPinyin instance = new HanziToPinyin();
	private final Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// One token per character here; the demo's version joins a run of Latin letters into one
		// token.
		for (int i = 0; i < input.length(); i++) {
			Token t = new Token();
			t.source = input.substring(i, i + 1);
			t.target = toLatin.transliterate(t.source);
			tokens.add(t);
		}
		return tokens;
	}
}
