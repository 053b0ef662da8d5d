/*
 * Checks the Niederreiter model over the same [7,4] Hamming code. The public key is S·H·P with a
 * 3x3 scrambler. The plaintext is a 7-bit word of weight one, and the ciphertext is the 3-bit
 * column key·m^T. Each test drives one instance through its steps in order, and results are
 * compared mod 2 through Checks.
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

class NiederreiterHammingModelTest {

	// Key generation in the order of main
	private NiederreiterHammingModel keys() {
		NiederreiterHammingModel f = new NiederreiterHammingModel();
		f.generateScramblerMatrix();
		f.generateLinearCodeMatrices();
		f.generatePermutationMatrix();
		// Unlike McEliece, the public key is built from the parity-check matrix H instead of G.
		f.getPublicKey(f.getScramblerMatrix(), f.getParityCheckMatrix(), f.getPermutationMatrix());
		return f;
	}

	@Test
	void mainPrintsBienForEachOfTheHundredRounds() {
		String out = Checks.captureOut(() -> NiederreiterHammingModel.main(new String[0]));
		assertEquals(Checks.lines(Collections.nCopies(100, "Bien").toArray(new String[0])), out);
	}

	@Test
	void keyGenerationGivesScramblerInverseAndPublicKey() {
		NiederreiterHammingModel f = keys();
		SimpleMatrix S = f.getScramblerMatrix(), H = f.getParityCheckMatrix(), P = f.getPermutationMatrix();
		assertBinaryEquals(f.getLinearCode().transpose().concatColumns(SimpleMatrix.identity(3)), H);
		// S is 3x3 here because it scrambles the three rows of H.
		assertEquals(bits(SimpleMatrix.identity(3)), bits(S.mult(f.getInverseScramblerMatrix())));
		assertEquals(bits(SimpleMatrix.identity(7)), bits(P.mult(f.getInversePermutationMatrix())));
		assertBinaryEquals(S.mult(H).mult(P), f.getPublicKeyMatrix());
	}

	@Test
	void encryptionGivesKeyTimesWeightOneMessage() {
		NiederreiterHammingModel f = keys();
		f.generatePlainTextMessage();
		// The plaintext itself must be a weight-one 7-bit word, playing the part that the error
		// plays in McEliece.
		assertTrue(bits(f.getPlaintext()).matches("0*10*") && bits(f.getPlaintext()).length() == 7);
		f.encrypt();
		// The ciphertext is a column: the 3x7 key times the 7x1 transposed plaintext gives 3x1.
		assertBinaryEquals(f.getPublicKeyMatrix().mult(f.getPlaintext().transpose()), f.getCiphertext());

		f.setPlaintext(row("0010000"));
		f.encrypt();
		assertBinaryEquals(f.getPublicKeyMatrix().mult(row("0010000").transpose()), f.getCiphertext());
	}

	@Test
	void decryptionGivesBackEachWeightOneMessage() {
		NiederreiterHammingModel f = keys();
		// There are seven messages and no all-zero word, since a plaintext must have weight one.
		for (String message : new String[] { "1000000", "0100000", "0010000", "0001000", "0000100", "0000010", "0000001" }) {
			f.setPlaintext(row(message));
			f.encrypt();
			f.getCipherWithInverseScramble();
			f.getSyndromeFromCiphertext();
			// The syndrome must be the unscrambled ciphertext laid out as a row; a 3x1 column
			// becomes 1x3.
			assertBinaryEquals(f.getUnscrambledCiphertext().transpose(), f.getSyndrome());
			// Correction, then decrypt, must turn the syndrome back into the original weight-one
			// word.
			f.correctError();
			f.decrypt();
			assertBinaryEquals(row(message), f.getDecryptedMessage());
		}
	}

	@Test
	void standardArrayHoldsEveryWordOnceInItsCoset() {
		NiederreiterHammingModel f = new NiederreiterHammingModel();
		f.generateLinearCodeMatrices();
		// As with McEliece, the first row must hold exactly the 16 codewords of G.
		Checks.assertStandardArray(f.getSyndTable(), f.getGeneratorMatrix());
	}

	@Test
	void printsMatrixRowsAndMatlabLiteral() {
		NiederreiterHammingModel f = new NiederreiterHammingModel();
		SimpleMatrix m = new SimpleMatrix(new double[][] { { 1, 0, 1 }, { 0, 1, 1 } });
		// The same printer checks apply: "\n" rows for the GUI string, and platform separators for
		// the MATLAB literal.
		assertEquals("1 0 1 \n0 1 1 \n", f.printMatrixToGUI(m));
		assertEquals(Checks.lines("[ ", "1 0 1 ;", "0 1 1 ;", "]"), Checks.captureOut(() -> f.printMatlabMatrix(m)));
	}
}
