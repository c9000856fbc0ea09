// Stand-in for an unavailable numerics library, written from this program's calls.
package VisualNumerics.math;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.LUDecomposition;

public class DoubleMatrix {
	/** Solves A x = b; a singular A throws SingularMatrixException. */
	public static double[] solve(double[][] a, double[] b) {
		return new LUDecomposition(new Array2DRowRealMatrix(a)).getSolver().solve(new ArrayRealVector(b)).toArray();
	}
}
