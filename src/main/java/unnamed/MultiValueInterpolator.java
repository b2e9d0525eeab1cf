/*
 * Performs piecewise linear interpolation of several value channels over ascending sample points,
 * where row i of yValues holds every channel's value at xValues[i]. getValue and getValues
 * interpolate between the two neighbouring samples and return the end rows outside the range.
 * getSlope and getSlopes clamp v into range and return the segment's difference quotient.
 * getFloatValues casts the same results to float.
 */
package unnamed;

public class MultiValueInterpolator extends CurveFitter {
    public double[] xValues;
    public double[][] yValues;

    /**
     * Both arrays are kept as given, not copied; n is the number of channels in the first row.
     */
    public MultiValueInterpolator(double[] x, double[][] y) {
        final int n = y[0].length;
        xValues = x;
        yValues = y;

        if (n <= 2) {
            return;
        }
        double last0 = 0;
        double last1 = 0;
        for (int j = 0; j < x.length; j++) {
            double val0 = y[j][0];
            double val1 = y[j][0];
            if (j > 0) {
                Math.hypot(val0 - last0, val1 - last1);
            }
            last0 = val0;
            last1 = val1;
        }
    }

    @Override
    public double[] getTimePoints() {
        return xValues;
    }

    @Override
    public double getValue(double v, int j) {
        int N = xValues.length;
        if (v <= xValues[0]) {
            return yValues[0][j];
        }
        if (v >= xValues[N - 1]) {
            return yValues[N - 1][j];
        }
        for (int i = 0; i < (N - 1); i++) {
            if (v == xValues[i]) {
                return yValues[i][j];
            }
            // This is the first segment whose right end exceeds v; with xValues [0,10], rows [0]
            // and [100], and v = 2.5, h = 10 and the result is 0·0.75 + 100·0.25 = 25.
            if (v < xValues[i + 1]) {
                double h = xValues[i + 1] - xValues[i];
                double ans = yValues[i][j] * (1 - (v - xValues[i]) / h) + yValues[i + 1][j] * ((v - xValues[i]) / h);
                return ans;
            }
        }
        // Reached only if the loop finds no segment, which ascending xValues rule out.
        return 0;
    }

    @Override
    public double getSlope(double v, int j) {

        int N = xValues.length;
        // Clamping makes any v below or above the range use the first or the last segment's slope.
        if (v < xValues[0]) {
            v = xValues[0];
        } else if (v >= xValues[N - 1]) {
            v = xValues[N - 1];
        }
        for (int i = 0; i < (N - 1); i++) {
            // Using <= picks the left segment at an interior knot: with xValues [0,10,20], v = 10
            // uses the slope from 0 to 10.
            if (v <= xValues[i + 1]) {
                double h = xValues[i + 1] - xValues[i];
                return (yValues[i + 1][j] - yValues[i][j]) / h;
            }
        }
        return 0;
    }

    @Override
    public void getValues(double v, double[] yvalue) {
        int N = xValues.length;
        int n = yValues[0].length;
        // yvalue must hold at least as many entries as the first row has channels.
        if (v <= xValues[0]) {
            for (int i = 0; i < n; i++) {
                yvalue[i] = yValues[0][i];
            }
            return;
        }
        if (v >= xValues[N - 1]) {
            for (int i = 0; i < n; i++) {
                yvalue[i] = yValues[N - 1][i];
            }
            return;
        }
        for (int i = 0; i < (N - 1); i++) {
            // No return follows this copy; the next check holds because v < xValues[i+1], and its
            // interpolation at fraction 0 writes the same row again.
            if (v == xValues[i]) {
                for (int j = 0; j < n; j++) {
                    yvalue[j] = yValues[i][j];
                }
            }
            if (v < xValues[i + 1]) {
                double h = xValues[i + 1] - xValues[i];
                for (int j = 0; j < n; j++) {
                    yvalue[j] = yValues[i][j] * (1 - (v - xValues[i]) / h) + yValues[i + 1][j] * ((v - xValues[i]) / h);
                }
                return;
            }
        }
        return;
    }

    @Override
    public void getFloatValues(double v, float[] yvalue) {
        int N = xValues.length;
        int n = yValues[0].length;
        if (v <= xValues[0]) {
            for (int i = 0; i < n; i++) {
                yvalue[i] = (float) (yValues[0][i]);
            }
            return;
        }
        if (v >= xValues[N - 1]) {
            for (int i = 0; i < n; i++) {
                yvalue[i] = (float) (yValues[N - 1][i]);
            }
            return;
        }
        for (int i = 0; i < (N - 1); i++) {
            // Same as getValues, with each result narrowed to float.
            if (v == xValues[i]) {
                for (int j = 0; j < n; j++) {
                    yvalue[j] = (float) yValues[i][j];
                }
            }
            if (v < xValues[i + 1]) {
                double h = xValues[i + 1] - xValues[i];
                for (int j = 0; j < n; j++) {
                    yvalue[j] = (float) (yValues[i][j] * (1 - (v - xValues[i]) / h) + yValues[i + 1][j] * ((v - xValues[i]) / h));
                }
                return;
            }
        }
        return;
    }

    @Override
    public void getSlopes(double v, double[] dvaluedt) {

        int N = xValues.length;
        int n = yValues[0].length;
        // A v equal to xValues[0] is reassigned to itself, after which the first segment's slope
        // is used, as in getSlope.
        if (v <= xValues[0]) {
            v = xValues[0];
        } else if (v >= xValues[N - 1]) {
            v = xValues[N - 1];
        }
        for (int i = 0; i < (N - 1); i++) {
            if (v <= xValues[i + 1]) {
                double h = xValues[i + 1] - xValues[i];
                for (int j = 0; j < n; j++) {
                    dvaluedt[j] = (yValues[i + 1][j] - yValues[i][j]) / h;
                }
                return;
            }
        }
        return;
    }
}
