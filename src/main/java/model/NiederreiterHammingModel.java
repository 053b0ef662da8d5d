package model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.ejml.simple.SimpleMatrix;

public class NiederreiterHammingModel {
	
	private Random rnd;
	private HashMap<String,String> syndError;
	
	private SimpleMatrix scramblerMatrix;  //S
	private SimpleMatrix generatorMatrix; // G en SyndromeTable
	private SimpleMatrix permutationMatrix; // P
	private SimpleMatrix parityCheckMatrix; // H en SyndromeTable
	private SimpleMatrix linearCode; // c - matriz 4x3
	private SimpleMatrix iScramblerMatrix; //S^-1
	private SimpleMatrix iPermutationMatrix; // P^-1
	private SimpleMatrix publicKey; // K
	private SimpleMatrix plaintext; // x - plaintext - vector size 7
	private SimpleMatrix error; // e - vector size 7
	private SimpleMatrix ciphertext; // y - encrypted message
	private SimpleMatrix unsCiphertext; // S^-1 * y
	private SimpleMatrix syn; //s - s=y'*H^t
	private SimpleMatrix decoded; // vector de error corregido
	private SimpleMatrix decrypted; // (P^-1 * decoded^T)^T
	private String [][]syndTable;

	
	public NiederreiterHammingModel () {
		rnd = new Random();
		syndTable = new String[8][16];
		syndError = new HashMap<String,String>();
	}
	//S^-1
	public void generateScramblerMatrix () { 
		scramblerMatrix = getRandomScramblerMatrix(3);
		iScramblerMatrix = setMod2(scramblerMatrix.invert());
	}
  
	public void generateLinearCodeMatrices () {
		linearCode = getRandomCode(4,3);
		generatorMatrix = getGeneratorMatrixFromCode(linearCode); // G
		parityCheckMatrix = getParityCheckMatrixFromCode(linearCode); // H
		// loadSyndromeTable reads generatorMatrix and parityCheckMatrix, so they must be set
		// before this call.
		syndError = loadSyndromeTable();
	}
	//P^-1
	public void generatePermutationMatrix () {
		permutationMatrix = getRandomPermutationMatrix(7);
		iPermutationMatrix = permutationMatrix.invert();
	}
	//x
	public void generatePlainTextMessage () {
		plaintext = getRandomErrorVector(1);
	}
	//e
	public void generateVectorError () {
		error = getRandomErrorVector(1);
	}
	

	// Todas las cadenas binarias de longitud N, ordenadas por peso de Hamming
	private ArrayList<String> generateBinaryStrings (int N) {
		ArrayList<String> lista = new ArrayList<String>();
	    String str = ""; 
	    String alfabet = "01";
	    int end = (int)Math.pow(alfabet.length(), N);
	    int[] pos = new int[N];

	    pos[N - 1] = -1;

	    for (int j = 0; j < end; j++) 
	    { 
	        pos[N - 1] += 1;

	        for (int k = N - 1; k >= 0; k--)  
	        { 
	            if (pos[k] == alfabet.length()) 
	            {
	                pos[k] = 0;         
	                pos[k - 1] += 1; 
	            } 
	        } 

	        str = "";

	        for (int m = 0; m < N; m++) 
	            str += alfabet.charAt(pos[m]);

	        lista.add(str);
	    }    
	    
		
	    ArrayList<String> sortedByHammingWeight = new ArrayList<String>();
		  
		  lista.stream().filter(n -> this.hammingWeight(n) == 0)
		  .forEach(n -> sortedByHammingWeight.add(n));
		  lista.stream().filter(n -> this.hammingWeight(n) == 1)
		  .forEach(n -> sortedByHammingWeight.add(n));
		  lista.stream().filter(n -> this.hammingWeight(n) == 2)
		  .forEach(n -> sortedByHammingWeight.add(n));
		  lista.stream().filter(n -> this.hammingWeight(n) == 3)
		  .forEach(n -> sortedByHammingWeight.add(n));
		  lista.stream().filter(n -> this.hammingWeight(n) == 4)
		  .forEach(n -> sortedByHammingWeight.add(n));
		  lista.stream().filter(n -> this.hammingWeight(n) == 5)
		  .forEach(n -> sortedByHammingWeight.add(n));
		  lista.stream().filter(n -> this.hammingWeight(n) == 6)
		  .forEach(n -> sortedByHammingWeight.add(n));
		  lista.stream().filter(n -> this.hammingWeight(n) == 7)
		  .forEach(n -> sortedByHammingWeight.add(n));
		  return sortedByHammingWeight;
	  }
	
	private ArrayList<SimpleMatrix> generateBinarySimpleMatrix (int N) {
		
	    ArrayList<SimpleMatrix> simp = new ArrayList<SimpleMatrix>();
	    generateBinaryStrings (N).stream().forEach(n -> { 
	    	simp.add(getMatrixFromVector(n));});
	    

	    return simp;
		}
	  
	
	/**
	 * The four rows are every 3-bit word of weight 2 or 3, so H = [c^T | I3] has all seven nonzero
	 * 3-bit columns, each once. Any single-bit error is then identified by its syndrome. row must
	 * not exceed 4.
	 */
	private SimpleMatrix getRandomCode(int row, int column) {
		SimpleMatrix s = new SimpleMatrix(row,column);
		//110 011 111 101
		String code[] = {"110","011","111","101"};
		// Arrays.asList writes through to code, so shuffling it reorders the rows of c and thus
		// the columns of H.
		Collections.shuffle(Arrays.asList(code)); 

		for (int i = 0; i < row; i++) {
			s.set(i, 0, Double.parseDouble(""+code[i].charAt(0)));
			s.set(i, 1, Double.parseDouble(""+code[i].charAt(1)));
			s.set(i, 2, Double.parseDouble(""+code[i].charAt(2)));
		}		
		
		return s;
	}

	/**
	 * Devuelve un vector de un número de bits a 1. Úsase para obtener el plaintext y el errorVector
	 * @param t Número de bits a 1
	 * @return
	 */
	private SimpleMatrix getRandomErrorVector(int t) {
		SimpleMatrix s = new SimpleMatrix(1,7);
		
		for (int i = 0; i < t; i++) {
			int col = rnd.nextInt(7);
			s.set(0, col, 1);
		}		
		
		return s;
	}

	/**
	 * Función para crear una matriz aleatoria entre 0 y 1 para S y S^-1. Está garantizado que es invertible.
	 * Comprobación de la inversibilidad es realizada por el método isInvertible()
	 * @param n Tamaño de la matrix SxS
	 * @return
	 */
	private SimpleMatrix getRandomScramblerMatrix(int n) {
		SimpleMatrix s = getRandomBinaryMatrix(n,n);
		
		while (!isInvertible(s)) {
			s = getRandomBinaryMatrix(n,n);
		}
		
		return s;
	}
	
	/**
	 * Crea una matriz binaria con números aleatorios que entrega a setMod2
	 * @param n numero de filas
	 * @param m numero de columnas
	 * @return
	 */
	private SimpleMatrix getRandomBinaryMatrix(int n, int m) {
		SimpleMatrix s = new SimpleMatrix(n,m);
		
		for (int i = 0; i < s.numRows(); i++) {
			for (int j = 0; j < s.numCols(); j++) {
				s.set(i,j,rnd.nextInt(2));
			}
		}		
		
		return setMod2(s);
	}
	
	/**
	 * Crea la matriz de permutación P aleatoria
	 * @param n Tamaño de la matriz PxP
	 * @return
	 */
	private SimpleMatrix getRandomPermutationMatrix(int n) {
		SimpleMatrix s = new SimpleMatrix(n,n);
		ArrayList<Integer> lista = new ArrayList<Integer>();
		
		for (int i = 0; i < n; i++) {
			lista.add(i);
		}
		
		Collections.shuffle(lista);
		
		for (int i = 0; i < s.numRows(); i++) {
			s.set(i,lista.get(i),1);
		}
		
		return s;
	}
	
	private SimpleMatrix getParityCheckMatrixFromCode (SimpleMatrix c) {
			return c.transpose().concatColumns(SimpleMatrix.identity(c.getMatrix().getNumCols()));
	}
	
	private SimpleMatrix getGeneratorMatrixFromCode (SimpleMatrix c) {
			return SimpleMatrix.identity(c.getMatrix().getNumRows()).concatColumns(c);
	}
	
	/**
	 * [ y = K * x^T ]
	 */
	public void encrypt () {
		ciphertext = setMod2(publicKey.mult(plaintext.transpose())); 
		//plaintext transpuesto como vector columna
	}
	
	/**
	 * [xx = (P^-1 * decoded^T)^T] 
	 */
	public void decrypt () {
	 
		// decoded is the weight-1 vector P * x^T as a row; applying P^-1 moves the bit back to its
		// plaintext position.
		decrypted = setMod2(iPermutationMatrix.mult(decoded.transpose()).transpose());//=> x
		//decoded transpuesto como vector columna.
		
	}
	/**
	 * Busca en la tabla de síndromes el vector de error correspondiente a S^-1 * y
	 */
	public void correctError () {
		String s = printMatrix(unsCiphertext.transpose());
		decoded = setMod2(getMatrixFromVector(syndError.get(s)));
	}
	
	/**
	 * [s' = y' * H^T]
	 */
	public void getSyndromeFromCiphertext () {
		// unsCiphertext is already the 3x1 syndrome; its transpose is the row form used as a table
		// key.
		syn = setMod2(unsCiphertext.transpose()); 
		//s' = y'*H^t  ---> For comparing with the table.
		
	}
	
	/**
	 * [unsCiphertext = S^-1 * y]
	 */
	public void getCipherWithInverseScramble () {
		// S^-1 * S cancels mod 2, leaving H * P * x^T, a 3x1 column.
		unsCiphertext = setMod2(iScramblerMatrix.mult(ciphertext)); 
	}
	
	/**
	 * K = S * H * P is 3x3 * 3x7 * 7x7 = 3x7, so encrypt maps a 7-bit plaintext to a 3-bit
	 * ciphertext.
	 */
	public void getPublicKey(SimpleMatrix S, SimpleMatrix H, SimpleMatrix P) {
		publicKey = setMod2(S.mult(H).mult(P));
	}
	
	/**
	 * Método para convertir pares a 0 e impares a 1
	 * @param s Matriz a tratar
	 * @return
	 */
	public SimpleMatrix setMod2 (SimpleMatrix s) {
		for (int i = 0; i < s.numRows(); i++) {
			for (int j = 0; j < s.numCols(); j++) {
				// Java's % keeps the sign, so -1 % 2 is -1; inverses of binary matrices contain
				// -1, which must become 1. Example: 2 -> 0, -1 -> 1. The argument is changed in
				// place and returned.
				if (s.get(i, j) == -1) s.set(i, j, 1);
				else s.set(i, j, s.get(i, j)%2);
			}
		}
		return s;
	}
	
	/**
	 * Método para verificar que la matriz binaria es invertible
	 * - Se comprueba que todos los números de la inversa son enteros. 
	 * @param s Matriz a invertir
	 * @return
	 */
	private boolean isInvertible (SimpleMatrix s) {
		try {
			s = s.invert();
			
			for (int i = 0; i < s.numRows(); i++) {
				for (int j = 0; j < s.numCols(); j++) {
					if ((s.get(i, j) % 1) != 0) return false;
				}
			}
			
			return true;
		}
		
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Construye la tabla de síndromes con la matriz generadora dada y devuelve el mapa síndrome -> líder de clase
	 */
	private HashMap<String,String> loadSyndromeTable () {
		ArrayList<String> lista = generateBinaryStrings(4);
		SimpleMatrix[][] standardArray = new SimpleMatrix[8][16];
				
		//primera fila: messageVector * G
		
		int col = 0;
		for (String s : lista) {
			SimpleMatrix messageVector = getMatrixFromVector(s); //matrix <- string
			standardArray[0][col] = setMod2(messageVector.mult(generatorMatrix));
			syndTable[0][col] = printMatrix(standardArray[0][col]);
			col++;
		}
			
		// getMinimum must run after each row is filled, so a leader never repeats a vector already
		// placed.
		for (int i = 1; i < standardArray.length; i++) {
			SimpleMatrix m = getMinimum(standardArray);
			
			for (int j = 0; j < standardArray[i].length; j++) {
				standardArray[i][j] = setMod2(standardArray[0][j].plus(m));
				syndTable[i][j] = printMatrix(standardArray[i][j]);
			}
		}
		
		HashMap<String,String> syndromes = new HashMap<String,String>();

		for (int i = 1; i < standardArray.length; i++) {
			// Column 0 of row 0 is the zero codeword, so standardArray[i][0] is the leader itself.
			// Example: leader 0000001 gives the last column of H, key "001".
			SimpleMatrix syndrome = setMod2(standardArray[i][0].mult(parityCheckMatrix.transpose()));//s=(y)H^T
						
			syndromes.put(printMatrix(syndrome),printMatrix(standardArray[i][0]));
		}

		return syndromes;
	}
	
	private int hammingWeight (String word) {
		int unos = 0;
		for(char k : word.toCharArray()){
		    if (k=='1') unos++;
		}
		return unos;
	}
	
	/**
	 * Método para crear el standard array.
	 * Se generan todos los vectores binarios de longitud 7 ordenados por peso de Hamming.
	 * Cada uno de los vectores generados es comparado contra todos los vectores del standard array y el primero que todavía no está es el vector mínimo.
	 * @param standardArray Standard array construido hasta el momento
	 */
	private SimpleMatrix getMinimum(SimpleMatrix[][] standardArray) {
		SimpleMatrix m = new SimpleMatrix(1,7);
		ArrayList<SimpleMatrix> binaryVectors = generateBinarySimpleMatrix(7);
				
		for (SimpleMatrix vector : binaryVectors) {
			
			boolean exists = false;
			
			for (int i = 0; i < standardArray.length; i++) {
				
				for (SimpleMatrix codeword : standardArray[i]) {
					
					if (isEqual(vector,codeword)) {
						exists = true;
						break;
					}
				}
				
				if (exists) break;
			}
			
			if (!exists) {
				m = vector; break;
			}			
		}
		
		return m;
	}
	
	/**
	 * Comparar dos matrices y verificar si son iguales
	 * @param first
	 * @param second
	 * @return
	 */
	private static boolean isEqual (SimpleMatrix first, SimpleMatrix second) {
		// A null second matrix, as in the still-empty rows of the standard array, throws inside
		// the loop and counts as not equal; so does a second matrix smaller than the first.
		try {
			for (int i = 0; i < first.numRows(); i++) {
				for (int j = 0; j < first.numCols(); j++) {
					if (first.get(i,j) != second.get(i, j)) return false;
				}
			}
			
			return true;
		}
		
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Dado un String binario, convertirlo en un vector fila
	 * @param word
	 * @return
	 */
	private SimpleMatrix getMatrixFromVector (String word) {
		double mat [][] = new double[1][word.length()];

		for (int i = 0; i < word.length(); i++) {
			if (word.charAt(i) == '0') {
				mat[0][i] = 0;
			}

			else {
				mat[0][i] = 1;
			}
		}

		return new SimpleMatrix(mat);
	}
	
	/**
	 * Convertir una (binaria en este caso) matriz de doubles en una String
	 * @param mat Matriz de entrada
	 */
	private static String printMatrix (SimpleMatrix mat) {
		StringBuilder buffer = new StringBuilder();
		int m = mat.numRows();
		int n = mat.numCols();

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				buffer.append(numToString(mat.get(i, j)));
			}
			
			// A single-row matrix gets no newline, so row vectors print as one unbroken string.
			if (((m > 1) && (i < (m-1)))) buffer.append("\n");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Turns "1.0" into "1" so keys and table cells are plain bit strings.
	 */
	private static String numToString(double arg) {
		String temp = Double.toString(arg).replace('E', 'e');
		if (temp.endsWith(".0")) {
			temp = temp.substring(0, temp.length() - 2);
		}
		return temp;
	}
	
	public void printMatlabMatrix (SimpleMatrix s) {
		StringBuilder sb = new StringBuilder();
		sb.append("[ ");
		sb.append("\n");
		for (int i = 0; i < s.numRows(); i++) {
			for (int j = 0; j < s.numCols(); j++) {
				sb.append((int)s.get(i,j) + " ");
			}
			sb.append(";");
			sb.append("\n");
		}	
		sb.append("]");
		System.out.println(sb.toString());
	}
	
	public String printMatrixToGUI (SimpleMatrix s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.numRows(); i++) {
			for (int j = 0; j < s.numCols(); j++) {
				sb.append((int)s.get(i,j) + " ");
			}
			sb.append("\n");
		}	
		return sb.toString();
	}

	public SimpleMatrix getScramblerMatrix() {
		return scramblerMatrix;
	}

	public void setScramblerMatrix(SimpleMatrix s) {
		this.scramblerMatrix = s;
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

	public String[][] getSyndTable() {
		return syndTable;
	}

	public void setSyndTable(String[][] syndTable) {
		this.syndTable = syndTable;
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

	public SimpleMatrix getUnscrambledCiphertext() {
		return unsCiphertext;
	}

	public void setUnscrambledCiphertext(SimpleMatrix yp) {
		this.unsCiphertext = yp;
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
		
		for (int i = 0; i<100; i++){ 
			    NiederreiterHammingModel f = new NiederreiterHammingModel();
				f.generateScramblerMatrix();
				f.generateLinearCodeMatrices();
				f.generatePermutationMatrix();
				// The scrambler, code and permutation must all exist before the public key is
				// formed.
				f.getPublicKey(f.getScramblerMatrix(),f.getParityCheckMatrix(),f.getPermutationMatrix());
				f.generatePlainTextMessage();
				f.encrypt();
				f.getCipherWithInverseScramble();
				f.correctError();
				f.decrypt();

				if (NiederreiterHammingModel.isEqual(f.getPlaintext(), f.getDecryptedMessage())){
					System.out.println("Bien");
				} else {
					System.out.println("Mal");
				}

		}
	}
}
