/*
 * Checks the McEliece model over a [7,4] Hamming code: key generation, encryption, a full
 * decryption round trip, the standard array and the two matrix printers. Each test drives one
 * model instance through its steps in order, and each step reads the state left by the step
 * before. Matrices are compared through Checks, which reduces each entry mod 2, so real-valued
 * EJML products are compared as binary words.
 */
package model;

import static model.Checks.assertBinaryEquals;
import static model.Checks.bits;
import static model.Checks.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.ejml.simple.SimpleMatrix;
import org.junit.jupiter.api.Test;

class McElieceHammingModelTest {

	// Key generation in the order of main
	private McElieceHammingModel keys() {
		McElieceHammingModel f = new McElieceHammingModel();
		f.generateScramblerMatrix();
		f.generateLinearCodeMatrices();
		f.generatePermutationMatrix();
		// The public key takes S, G and P from the model's own getters, so the three generate
		// calls must run first.
		f.getPublicKey(f.getScramblerMatrix(), f.getGeneratorMatrix(), f.getPermutationMatrix());
		return f;
	}

	@Test
	void mainPrintsBienForEachOfTheHundredRounds() {
		String out = Checks.captureOut(() -> McElieceHammingModel.main(new String[0]));
		// The output must be exactly 100 lines of "Bien", joined with the platform line separator,
		// and nothing else.
		assertEquals(Checks.lines(Collections.nCopies(100, "Bien").toArray(new String[0])), out);
	}

	@Test
	void keyGenerationGivesSystematicCodeInversesAndPublicKey() {
		McElieceHammingModel f = keys();
		SimpleMatrix S = f.getScramblerMatrix(), G = f.getGeneratorMatrix(), P = f.getPermutationMatrix();
		SimpleMatrix H = f.getParityCheckMatrix(), C = f.getLinearCode();
		// G must be systematic, [I4 | C], and H must be [C^T | I3] for the same C.
		assertBinaryEquals(SimpleMatrix.identity(4).concatColumns(C), G);
		assertBinaryEquals(C.transpose().concatColumns(SimpleMatrix.identity(3)), H);
		// G·H^T must be zero mod 2, so every codeword has a zero syndrome.
		assertEquals(bits(new SimpleMatrix(4, 3)), bits(G.mult(H.transpose())));
		// Only bits are compared, so S·S^-1 needs to be the identity only mod 2; an entry of 2,
		// for example, passes as 0.
		assertEquals(bits(SimpleMatrix.identity(4)), bits(S.mult(f.getInverseScramblerMatrix())));
		assertEquals(bits(SimpleMatrix.identity(7)), bits(P.mult(f.getInversePermutationMatrix())));
		assertBinaryEquals(S.mult(G).mult(P), f.getPublicKeyMatrix());
	}

	@Test
	void encryptionGivesMessageTimesKeyPlusError() {
		McElieceHammingModel f = keys();
		f.generatePlainTextMessage();
		f.generateVectorError();
		assertTrue(bits(f.getPlaintext()).matches("[01]{4}"));
		// The error must be 7 bits with exactly one 1.
		assertTrue(bits(f.getError()).matches("0*10*") && bits(f.getError()).length() == 7);
		f.encrypt();
		assertBinaryEquals(f.getPlaintext().mult(f.getPublicKeyMatrix()).plus(f.getError()), f.getCiphertext());

		// A fixed message and error give a repeatable case after the random one.
		f.setPlaintext(row("1011"));
		f.setError(row("0000100"));
		f.encrypt();
		assertBinaryEquals(row("1011").mult(f.getPublicKeyMatrix()).plus(row("0000100")), f.getCiphertext());
	}

	@Test
	void decryptionCorrectsEachSingleBitErrorAndNoError() {
		McElieceHammingModel f = keys();
		// There are eight patterns: no error plus each single-bit error. A Hamming code with 3
		// parity bits has 8 syndromes, one for each pattern.
		for (String error : new String[] { "0000000", "1000000", "0100000", "0010000", "0001000", "0000100", "0000010", "0000001" }) {
			f.setPlaintext(row("1011"));
			f.setError(row(error));
			f.encrypt();
			// Decryption runs in order (inverse permutation, syndrome, correction, decrypt), each
			// step reading the previous step's result.
			f.getCipherWithInversePermutation();
			f.getSyndromeFromCiphertext();
			f.correctError();
			f.decrypt();
			assertBinaryEquals(row("1011"), f.getDecryptedMessage());
		}
	}

	@Test
	void standardArrayHoldsEveryWordOnceInItsCoset() {
		// The standard array needs only the code matrices, not the keys.
		McElieceHammingModel f = new McElieceHammingModel();
		f.generateLinearCodeMatrices();
		Checks.assertStandardArray(f.getSyndTable(), f.getGeneratorMatrix());
	}

	@Test
	void printsMatrixRowsAndMatlabLiteral() {
		McElieceHammingModel f = new McElieceHammingModel();
		SimpleMatrix m = new SimpleMatrix(new double[][] { { 1, 0, 1 }, { 0, 1, 1 } });
		// printMatrixToGUI ends rows with "\n" on every platform, while the MATLAB form is printed
		// with platform line separators.
		assertEquals("1 0 1 \n0 1 1 \n", f.printMatrixToGUI(m));
		assertEquals(Checks.lines("[ ", "1 0 1 ;", "0 1 1 ;", "]"), Checks.captureOut(() -> f.printMatlabMatrix(m)));
	}
}
