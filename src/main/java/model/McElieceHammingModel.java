/*
 * Runs a small McEliece-style scheme over a [7,4] binary code using EJML real matrices, reducing
 * every product mod 2. Key generation builds a random invertible 4x4 scrambler S, a systematic
 * generator G = [I4 | C] with parity-check H = [C^T | I3], and a 7x7 permutation P, then
 * multiplies them into the public key. Encryption adds a one-bit error to plaintext·publicKey.
 * Decryption undoes P, computes the syndrome, adds back the coset leader found in a table built
 * from the standard array, and multiplies the first four bits by S's inverse. The public steps
 * share state only through fields, so they must run in the order main uses, each reading what
 * earlier steps wrote.
 */
package model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.ejml.simple.SimpleMatrix;

public class McElieceHammingModel {
	private Random rnd = new Random();
	/**
	 * Maps a 3-bit syndrome string to its 7-bit coset leader string; filled by
	 * generateLinearCodeMatrices and read by correctError.
	 */
	private HashMap<String, String> syndError = new HashMap<String, String>();
	private SimpleMatrix scramblerMatrix, generatorMatrix, permutationMatrix, parityCheckMatrix, linearCode, iScramblerMatrix, iPermutationMatrix;
	private SimpleMatrix publicKey, plaintext, error, ciphertext, unpCiphertext, syn, decoded, decrypted;
	/**
	 * String form of the 8x16 standard array: row 0 holds the 16 codewords, and each later row is
	 * one coset.
	 */
	private String syndTable[][] = new String[8][16];

	// Generate scrambler matrix S
	public void generateScramblerMatrix() {
		// Drawn by rejection sampling, so isInvertible has accepted it and its real inverse has
		// only integer entries for setMod2 to reduce.
		this.scramblerMatrix = getRandomScramblerMatrix(4);
		// Inverse of scrambler matrix
		this.iScramblerMatrix = setMod2(this.scramblerMatrix.invert());
	}
	
	// Generate generator and parity check matrices for [7,4] code
	public void generateLinearCodeMatrices() {
		// The rows of C are the four 3-bit words with at least two ones, so with the identity part
		// of H all seven columns of H are distinct and nonzero.
		this.linearCode = getRandomCode(4, 3);
		this.generatorMatrix = getGeneratorMatrixFromCode(this.linearCode);
		this.parityCheckMatrix = getParityCheckMatrixFromCode(this.linearCode);
		// Must run after G and H are assigned, since loadSyndromeTable reads both fields.
		syndError = loadSyndromeTable();
	}
	
	// Genrate random permutation matrix P
	public void generatePermutationMatrix() {
		this.permutationMatrix = getRandomPermutationMatrix(7);
		// Inverse of permutation matrix
		this.iPermutationMatrix = this.permutationMatrix.invert();
	}
	
	// Generate plaintext binary vector to send
	public void generatePlainTextMessage() {
		this.plaintext =  getRandomPlainText();
	}
	
	// Generate error vector
	public void generateVectorError() {
		// With t = 1 the vector has exactly one bit set.
		this.error = getRandomErrorVector(1);
	}
	

	/****************************************
	 * Start Aux methods
	 ****************************************/
	// Random vector with error
	private SimpleMatrix getRandomErrorVector(int t) {
		SimpleMatrix s = new SimpleMatrix(1, 7);

		// Draws may repeat a column, so the result has at most t ones.
		for (int i = 0; i < t; i++) {
			int col = rnd.nextInt(7);
			s.set(0, col, 1);
		}

		return s;
	}
	
	// Random plaintext message
	private SimpleMatrix getRandomPlainText() {
		return getRandomBinaryMatrix(1, 4);
	}
	
	private SimpleMatrix getRandomCode(int row, int column) {
		SimpleMatrix s = new SimpleMatrix(row, column);

		String set[] = { "110", "011", "111", "101" };
		// Arrays.asList is a view backed by the array, so shuffling it reorders set itself.
		Collections.shuffle(Arrays.asList(set));

		for (int i = 0; i < row; i++) {
			s.set(i, 0, Double.parseDouble(set[i].charAt(0) + ""));
			s.set(i, 1, Double.parseDouble(set[i].charAt(1) + ""));
			s.set(i, 2, Double.parseDouble(set[i].charAt(2) + ""));
		}

		return s;
	}
	
	// Generate scrambler matrix
	private SimpleMatrix getRandomScramblerMatrix(int n) {
		// Retries until the real inverse exists and is integer-valued.
		SimpleMatrix s = getRandomBinaryMatrix(n, n);
		while (this.isInvertible(s) == false) {
			s = getRandomBinaryMatrix(n, n);
		}
		return s;
	}
	
	// Random binary matrix with elements in {0,1}
	private SimpleMatrix getRandomBinaryMatrix(int n, int m) {
		SimpleMatrix s = new SimpleMatrix(n, m);
		for (int i = 0; i < s.numRows(); i++) {
			for (int j = 0; j < s.numCols(); j++) {
				s.set(i, j, rnd.nextInt(2));
			}
		}
		return setMod2(s);
	}
	
	// Random permutation matrix of nxn
	private SimpleMatrix getRandomPermutationMatrix(int n) {
		SimpleMatrix s = new SimpleMatrix(n, n);
		ArrayList<Integer> lista = new ArrayList<Integer>();
		for (int i = 0; i < n; i++)
			lista.add(i);
		Collections.shuffle(lista);
			
		// Shuffled indices are distinct, so every row and column gets exactly one 1.
		for (int i = 0; i < s.numRows(); i++)
			s.set(i, lista.get(i), 1);
		
		return s;
	}

	// Get parity-check matrix H from code matrix
	private SimpleMatrix getParityCheckMatrixFromCode(SimpleMatrix c) {
		// Because G·H^T = C + C, which is 0 mod 2, every codeword has a zero syndrome.
		return c.transpose().concatColumns(SimpleMatrix.identity(c.getMatrix().getNumCols()));
	}
	
	// Get generator matrix G from code matrix
	private SimpleMatrix getGeneratorMatrixFromCode(SimpleMatrix c) {
		// Systematic form: the first four bits of each codeword are the message itself.
		return SimpleMatrix.identity(c.getMatrix().getNumRows()).concatColumns(c);
	}
	
	// Encrypt message
	public void encrypt() {
		// ciphertext = plaintext·publicKey + error, each entry reduced mod 2.
		this.ciphertext = setMod2(this.plaintext.mult(this.publicKey).plus(this.error));
	}
	
	// Recover original message
	public void decrypt() {
		// Columns 0 to 3 of the corrected word equal plaintext·S because G starts with I4;
		// multiplying by S's inverse leaves the plaintext.
		this.decrypted=  setMod2(this.decoded.extractMatrix(0, 1, 0, 4).mult(this.iScramblerMatrix));
	}
	
	// Decode message
	public void correctError() {
		// The 1x3 syndrome becomes a key such as "100".
		String s = printMatrix(this.syn);
		if (!s.equals("000")) {
			// Example: an error in column 4 gives syndrome "100", since column 4 of H is (1,0,0);
			// the table returns "0000100", and adding it clears that bit.
			SimpleMatrix fix = getMatrixFromVector(syndError.get(s));
			this.decoded =  setMod2(this.unpCiphertext.plus(fix));
		} else
			this.decoded = this.unpCiphertext;
	}
	
	// Syndrome of unpermuted received message
	public void getSyndromeFromCiphertext() {
		// unpCiphertext is a codeword plus one error bit, and codewords give a zero syndrome, so
		// the result equals the column of H at the error position.
		this.syn = setMod2(this.unpCiphertext.mult(this.parityCheckMatrix.transpose()));
	}
	
	// Multiply message ciphertext by inverse permutation matrix
	public void getCipherWithInversePermutation() {
		// ciphertext·P⁻¹ equals plaintext·S·G plus a permuted error, which still has a single bit
		// set.
		this.unpCiphertext = setMod2(this.ciphertext.mult(this.iPermutationMatrix));
	}
	
	public void getPublicKey(SimpleMatrix S, SimpleMatrix G, SimpleMatrix P) {
		// Needs S, G and P already generated; the result is 4x7.
		this.publicKey = setMod2(S.mult(G).mult(P));
	}
	
	/*################ Auxiliary methods */
	// Set matrix in binary with mod2
	public SimpleMatrix setMod2(SimpleMatrix s) {
		// Reduces in place and returns the same object: -1 becomes 1, and other entries take
		// Java's % 2, for example 3 → 1 and 2 → 0.
		for (int i = 0; i < s.numRows(); i++) {
			for (int j = 0; j < s.numCols(); j++) {
				if (s.get(i, j) == -1)
					s.set(i, j, 1);
				else
					s.set(i, j, s.get(i, j) % 2);
			}
		}
		return s;
	}
	// Check if matrix is invertible
	private boolean isInvertible(SimpleMatrix s) {
		// invert throws on a singular matrix, which gives false; an inverse with any non-integer
		// entry also gives false.
		try {
			s = s.invert();
			for (int i = 0; i < s.numRows(); i++) {
				for (int j = 0; j < s.numCols(); j++) {
					if (s.get(i, j) % 1 != 0)
						return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the standard array, records it in syndTable, and maps each coset's syndrome to its
	 * leader.
	 */
	private HashMap<String, String> loadSyndromeTable() {
		ArrayList<String> lista = generateBinaryStrings(4);
		SimpleMatrix standardArray[][] = new SimpleMatrix[8][16];
		int col = 0;
		// Messages arrive ordered by weight, so column 0 holds the zero codeword.
		for (String s : lista) {
			SimpleMatrix messageVector = getMatrixFromVector(s);
			standardArray[0][col] = setMod2(messageVector.mult(this.generatorMatrix));
			syndTable[0][col] = printMatrix(standardArray[0][col]);
			col++;
		}

		for (int i = 1; i < standardArray.length; i++) {
			// The leader is the lightest vector not yet in the array; each row is then the
			// codewords shifted by that leader.
			SimpleMatrix m = getMinimum(standardArray);
			for (int j = 0; j < standardArray[i].length; j++) {
				standardArray[i][j] = setMod2(standardArray[0][j].plus(m));
				syndTable[i][j] = printMatrix(standardArray[i][j]);
			}
		}

		HashMap<String, String> syndromes = new HashMap<String, String>();
		for (int i = 1; i < standardArray.length; i++) {
			// Column 0 is the zero codeword plus the leader, so it is the leader itself. Seven
			// distinct nonzero syndromes fill the map.
			SimpleMatrix syndrome = setMod2(standardArray[i][0].mult(this.parityCheckMatrix.transpose()));
			syndromes.put(printMatrix(syndrome), printMatrix(standardArray[i][0]));
		}
		return syndromes;
	}
	
	private int hammingWeight(String word) {
		int unos = 0;
		for (char c : word.toCharArray()) {
			if (c == '1')
				unos++;
		}
		return unos;
	}
	
	/**
	 * Scans all 128 vectors in weight order and returns the first one absent from the array. Empty
	 * cells make isEqual throw and return false, so they never match. The zero vector is a
	 * codeword, so with this code each leader is a single-bit vector.
	 */
	private SimpleMatrix getMinimum(SimpleMatrix standardArray[][]) {
		SimpleMatrix m = new SimpleMatrix(1, 7);
		ArrayList<SimpleMatrix> binaryVectors = generateBinarySimpleMatrix(7);
		for (SimpleMatrix vector : binaryVectors) {
			boolean exists = false;
			for (int i = 0; i < standardArray.length; i++) {
				for (SimpleMatrix codeword : standardArray[i]) {
					if (isEqual(vector, codeword))
						exists = true;
				}
			}
			if (exists == false) {
				m = vector;
				break;
			}
		}
		return m;
	}

	// Method to compare two arrays, if both rows have same values then return true
	private static boolean isEqual(SimpleMatrix first, SimpleMatrix second) {
		// Compares only over first's size; any exception, such as a null or smaller second, yields
		// false.
		try {
			for (int i = 0; i < first.numRows(); i++) {
				for (int j = 0; j < first.numCols(); j++) {
					if (first.get(i, j) != second.get(i, j))
						return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	// Row matrix from a string
	private SimpleMatrix getMatrixFromVector(String word) {
		// Any character other than '0' becomes 1.
		double mat[][] = new double[1][word.length()];
		for (int i = 0; i < word.length(); i++) {
			if (word.charAt(i) == '0')
				mat[0][i] = 0;
			else
				mat[0][i] = 1;
		}
		return new SimpleMatrix(mat);
	}
	
	// Used to print matrix with real numbers.
	private static String printMatrix(SimpleMatrix mat) {
		// Entries are joined with no separator, so [1,0,0] becomes "100"; these strings are the
		// syndError keys.
		StringBuilder buffer = new StringBuilder();

		int m = mat.numRows();
		int n = mat.numCols();

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++)
				buffer.append(numToString(mat.get(i, j)));
			if (m > 1 && i < m - 1)
				buffer.append("\n");
		}
		return buffer.toString();
	}

	// Used to print scalar numbers
	private static String numToString(double arg) {
		String temp = Double.toString(arg);

		// Replace E with e
		temp = temp.replace('E', 'e');

		// Turns 1.0 into "1", so keys contain plain digits.
		if (temp.endsWith(".0")) // Remove .0 at the end
			temp = temp.substring(0, temp.length() - 2);

		return temp;
	}
	
	
	
	/**
	 * Prints the matrix to standard output as integers, each row ending in ";", inside brackets.
	 */
	public void printMatlabMatrix(SimpleMatrix s) {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append("\n");
        for (int i = 0; i < s.numRows(); i++) {
            for (int j = 0; j < s.numCols(); j++) {
                sb.append((int) s.get(i, j) + " ");
            }
            sb.append(";");
            sb.append("\n");
        }
        sb.append("]");

        System.out.println(sb.toString());
    }
    
    /**
     * Integer entries separated by spaces, one row per line.
     */
    public String printMatrixToGUI(SimpleMatrix s) {
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < s.numRows(); i++) {
            for (int j = 0; j < s.numCols(); j++) {
                sb.append((int) s.get(i, j) + " ");
            }
            
            sb.append("\n");
        }

        return sb.toString();
    }
	
	// Word from bits
	private ArrayList<String> generateBinaryStrings(int N) {
		ArrayList<String> lista = new ArrayList<String>();
		String alfabet = "01";

		int iterations = (int) Math.pow(alfabet.length(), N);
		int[] pos = new int[N];

		// Counts like an odometer: the last digit starts at -1, so the first increment yields all
		// zeros.
		pos[N - 1] = -1;

		for (int i = 0; i < iterations; i++) {
			pos[N - 1]++;

			// Propagates carries leftward; within the given count the leftmost digit never
			// overflows, so j - 1 stays in range.
			for (int j = N - 1; j >= 0; j--)
				if (pos[j] == alfabet.length()) {
					pos[j] = 0;
					pos[j - 1]++;
				}

			String word = "";
			for (int j = 0; j < N; j++)
				word += alfabet.charAt(pos[j]);

			lista.add(word);
		}
		
		ArrayList<String> sortedByHammingWeight = new ArrayList<String>();
		
		// Regroups by weight while keeping counting order within each weight: for N = 3 this gives
		// 000, 001, 010, 100, 011, 101, 110, 111. Only weights 0 to 7 are kept, which covers every
		// word when N is at most 7.
		lista.stream().filter(n -> hammingWeight(n) == 0).forEach(n -> sortedByHammingWeight.add(n));
		lista.stream().filter(n -> hammingWeight(n) == 1).forEach(n -> sortedByHammingWeight.add(n));
		lista.stream().filter(n -> hammingWeight(n) == 2).forEach(n -> sortedByHammingWeight.add(n));
		lista.stream().filter(n -> hammingWeight(n) == 3).forEach(n -> sortedByHammingWeight.add(n));
		lista.stream().filter(n -> hammingWeight(n) == 4).forEach(n -> sortedByHammingWeight.add(n));
		lista.stream().filter(n -> hammingWeight(n) == 5).forEach(n -> sortedByHammingWeight.add(n));
		lista.stream().filter(n -> hammingWeight(n) == 6).forEach(n -> sortedByHammingWeight.add(n));
		lista.stream().filter(n -> hammingWeight(n) == 7).forEach(n -> sortedByHammingWeight.add(n));  
		
		return sortedByHammingWeight;
	}
	
	private ArrayList<SimpleMatrix> generateBinarySimpleMatrix(int N) {
		ArrayList<SimpleMatrix> simp = new ArrayList<SimpleMatrix>();
		// Same weight order, as 1xN row matrices.
		generateBinaryStrings(N).stream().forEach(n -> simp.add(getMatrixFromVector(n)));
		return simp;
	}
	
	
	

	// Getters & Setters
	public SimpleMatrix getScramblerMatrix() {
		return scramblerMatrix;
	}

	public void setScramblerMatrix(SimpleMatrix s) {
		this.scramblerMatrix = s;
	}

	/**
	 * Returns the live array, not a copy.
	 */
	public String[][] getSyndTable() {
		return syndTable;
	}

	public void setSyndTable(String[][] syndTable) {
		this.syndTable = syndTable;
	}

	public SimpleMatrix getGeneratorMatrix() {
		return generatorMatrix;
	}

	public void setGeneratorMatrix(SimpleMatrix g) {
		this.generatorMatrix = g;
	}

	public SimpleMatrix getPermutationMatrix() {
		return permutationMatrix;
	}

	public void setPermutationMatrix(SimpleMatrix p) {
		this.permutationMatrix = p;
	}

	public SimpleMatrix getParityCheckMatrix() {
		return parityCheckMatrix;
	}

	public void setParityCheckMatrix(SimpleMatrix h) {
		this.parityCheckMatrix = h;
	}

	public SimpleMatrix getLinearCode() {
		return linearCode;
	}

	public void setLinearCode(SimpleMatrix c) {
		this.linearCode = c;
	}

	public SimpleMatrix getCiphertext() {
		return ciphertext;
	}

	public void setCiphertext(SimpleMatrix y) {
		this.ciphertext = y;
	}

	public SimpleMatrix getPlaintext() {
		return plaintext;
	}

	public void setPlaintext(SimpleMatrix x) {
		this.plaintext = x;
	}

	public SimpleMatrix getError() {
		return error;
	}

	public void setError(SimpleMatrix e) {
		this.error = e;
	}

	public SimpleMatrix getPublicKeyMatrix() {
		return publicKey;
	}

	public void setPublicKeyMatrix(SimpleMatrix pk) {
		this.publicKey = pk;
	}

	public SimpleMatrix getUnpermutedCiphertext() {
		return unpCiphertext;
	}

	public void setUnpermutedCiphertext(SimpleMatrix yp) {
		this.unpCiphertext = yp;
	}

	public SimpleMatrix getSyndrome() {
		return syn;
	}

	public void setSyndrome(SimpleMatrix syn) {
		this.syn = syn;
	}

	public SimpleMatrix getDecodedText() {
		return decoded;
	}

	public void setDecodedText(SimpleMatrix ypp) {
		this.decoded = ypp;
	}

	public SimpleMatrix getDecryptedMessage() {
		return decrypted;
	}

	public void setDecryptedMessage(SimpleMatrix xx) {
		this.decrypted = xx;
	}

	public SimpleMatrix getInverseScramblerMatrix() {
		return iScramblerMatrix;
	}

	public void setInverseScramblerMatrix(SimpleMatrix sI) {
		this.iScramblerMatrix = sI;
	}

	public SimpleMatrix getInversePermutationMatrix() {
		return iPermutationMatrix;
	}

	public void setInversePermutationMatrix(SimpleMatrix pI) {
		this.iPermutationMatrix = pI;
	}

	
	
	public static void main(String[] args) {
		
		// Iteraction for cipher and decipher
		for (int i = 0; i < 100; i++) {
			// Runs 100 independent round trips, each on a fresh model with new keys, message and
			// error.
			McElieceHammingModel f = new McElieceHammingModel();
			f.generateScramblerMatrix();
			f.generateLinearCodeMatrices();
			f.generatePermutationMatrix();
			f.getPublicKey(f.getScramblerMatrix(), f.getGeneratorMatrix(), f.getPermutationMatrix());
			
			f.generatePlainTextMessage();
			
			f.generateVectorError();
			f.encrypt();
			
			f.getCipherWithInversePermutation();
			
			f.getSyndromeFromCiphertext();
			
			f.correctError();
			
			f.decrypt();
			
			// Prints "Bien" when decryption recovers the plaintext; otherwise prints "Mal" and
			// dumps every intermediate matrix.
			if (isEqual(f.getPlaintext(), f.getDecryptedMessage()))
				System.out.println("Bien");
			else {
				System.out.println("Mal");
				System.out.println(printMatrix(f.getScramblerMatrix()));
				System.err.println(f.getInverseScramblerMatrix());
				System.out.println();
				System.out.println(printMatrix(f.getPermutationMatrix()));
				System.out.println();
				System.out.println(printMatrix(f.getPlaintext()));
				System.out.println(printMatrix(f.getError()));
				System.out.println(printMatrix(f.getCiphertext()));
				System.out.println(printMatrix(f.getUnpermutedCiphertext()));
				System.out.println(printMatrix(f.getSyndrome()));
				System.out.println(printMatrix(f.getDecodedText()));
				System.out.println(printMatrix(f.getDecryptedMessage()));
			}
		}
	}
}
