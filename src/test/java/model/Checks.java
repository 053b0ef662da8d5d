package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.ejml.simple.SimpleMatrix;

// Shared checks for the tests of both models
class Checks {
	// What a piece of code prints to standard output
	static String captureOut(Runnable r) {
		// Restored in finally so a failing runnable never leaves later tests printing into this
		// buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer before it is read back.
		System.setOut(new PrintStream(out, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	// The bits of a matrix, row after row, each entry taken mod 2
	static String bits(SimpleMatrix s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.numRows(); i++)
			for (int j = 0; j < s.numCols(); j++)
				sb.append(Math.floorMod(Math.round(s.get(i, j)), 2));
		return sb.toString();
	}

	// actual has the shape of expected, and each entry is 0 or 1 and equals expected mod 2
	static void assertBinaryEquals(SimpleMatrix expected, SimpleMatrix actual) {
		assertEquals(expected.numRows() + "x" + expected.numCols(), actual.numRows() + "x" + actual.numCols());
		assertEquals(bits(expected), bits(actual));
		for (int i = 0; i < actual.numRows(); i++)
			for (int j = 0; j < actual.numCols(); j++)
				assertTrue(actual.get(i, j) == 0 || actual.get(i, j) == 1, "entry " + actual.get(i, j));
	}

	/**
	 * Each character minus '0' becomes an entry, e.g. "1011" gives the 1x4 row [1 0 1 1].
	 */
	static SimpleMatrix row(String word) {
		SimpleMatrix s = new SimpleMatrix(1, word.length());
		for (int i = 0; i < word.length(); i++)
			s.set(0, i, word.charAt(i) - '0');
		return s;
	}

	// The standard array of a [7,4] code: row 0 its 16 codewords, the other rows led by weight-1 words, 128 different words
	static void assertStandardArray(String[][] table, SimpleMatrix generator) {
		HashSet<String> codewords = new HashSet<String>();
		for (int m = 0; m < 16; m++)
			codewords.add(bits(row(String.format("%4s", Integer.toBinaryString(m)).replace(' ', '0')).mult(generator)));
		// 128 words split into cosets of 16 make 8 rows.
		assertEquals(8, table.length);
		// Compared as sets, so row order is free; a repeated word shows up in the 128 count
		// instead.
		assertEquals(codewords, new HashSet<String>(Arrays.asList(table[0])));
		HashSet<String> words = new HashSet<String>();
		for (int i = 0; i < 8; i++) {
			assertEquals(16, table[i].length);
			words.addAll(Arrays.asList(table[i]));
			if (i > 0)
				assertEquals(1, table[i][0].chars().filter(c -> c == '1').count(), table[i][0]);
		}
		// 8 rows of 16 give 128 only if no word appears twice, so every 7-bit word is there once.
		assertEquals(128, words.size());
		for (String w : words)
			assertTrue(w.matches("[01]{7}"), w);
	}

	static String lines(String... l) {
		// The trailing separator matches what println writes after the last line.
		return String.join(System.lineSeparator(), l) + System.lineSeparator();
	}
}
