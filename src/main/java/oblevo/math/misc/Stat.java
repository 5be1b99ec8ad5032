/*
 * Computes confidence intervals for a binomial proportion from k positives out of n trials, using
 * the plain normal approximation, the Agresti-Coull adjustment and the Wilson score form, plus the
 * mean and n−1 standard deviation of a list of numbers. The confidence level is picked with the
 * Type enum, whose constants carry the matching z value. Most int overloads widen to double and
 * delegate, while each double method repeats the same guard. Negative k or non-positive n yields
 * infinite bounds instead of an exception. main dispatches on its first argument, passing the rest
 * to one of these methods and printing the result.
 */
package oblevo.math.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Stat {
    public enum Type implements Comparable<Type> {
        /**
         * Each constant holds the two-sided standard normal quantile for the coverage in its name,
         * so TWO_SIDED_0_95 carries 1.96.
         */
        TWO_SIDED_0_6(0.8416), TWO_SIDED_0_8(1.2816), TWO_SIDED_0_9(1.6449), TWO_SIDED_0_95(1.96), TWO_SIDED_0_98(2.3263), TWO_SIDED_0_99(2.5758);

        private final double z;

        Type(double z) {
            this.z = z;
        }

        double getZ() {
            return this.z;
        }
    }

    public static double[] standardCI(int k, int n, Type z) {
        return standardCI((double) k, (double) n, z);
    }

    /**
     * Returns p̄ ± z·sqrt(p̄(1−p̄)/n) with p̄ = k/n; for k=50, n=100 at 1.96 the half-width is
     * 1.96·0.05 = 0.098, giving (0.402, 0.598). The bounds are not clamped to [0,1], and k=0
     * collapses the interval to (0,0).
     */
    public static double[] standardCI(double k, double n, Type z) {
        double[] interval = new double[2];
        double p_bar, pm;

        // Error checking
        if (k < 0 || n <= 0 || z.getZ() < 0) {
            // An unbounded interval is returned in place of an exception, so callers must check
            // for infinities.
            interval[0] = Double.NEGATIVE_INFINITY;
            interval[1] = Double.POSITIVE_INFINITY;

            return interval;
        }

        p_bar = k / n;

        pm = z.getZ() * Math.sqrt(p_bar * (1 - p_bar) / n);
        interval[0] = p_bar - pm;
        interval[1] = p_bar + pm;

        return interval;
    }

    /**
     Computes Agresti-Coull confidence interval
     @param k Number of positives
     @param n Number of trials
     @param z Standard score for confidence interval (1.96 for 95%)
     @return Agresti Coull confidence interval
     */
    public static double[] agrestiCoullCI(int k, int n, Type z) {
        return agrestiCoullCI((double) k, (double) n, z);
    }

    /**
     * Adds z² to the trial count and z²/2 to the positives, then applies the normal formula to the
     * adjusted values. For k=0, n=10 at 1.96: ñ = 13.8416, p̃ = 1.9208/13.8416 ≈ 0.1388,
     * half-width ≈ 0.1821, giving about (−0.0434, 0.3209). The lower bound is not clamped at zero.
     */
    public static double[] agrestiCoullCI(double k, double n, Type z) {
        double[] interval = new double[2];
        double p_tilde, pm, z_2 = Math.pow(z.getZ(), 2);

        // Error checking
        if (k < 0 || n <= 0 || z.getZ() < 0) {
            interval[0] = Double.NEGATIVE_INFINITY;
            interval[1] = Double.POSITIVE_INFINITY;

            return interval;
        }

        // n_tilde & p_tilde from A. Agresti & B. A. Coull. “Approximate is better than “exact” for interval estimation of binomial proportions”
        double n_tilde = n + z_2;
        double p_tilde_numerator = k + z_2 / 2;
        p_tilde = p_tilde_numerator / n_tilde;

        pm = z.getZ() * Math.sqrt(p_tilde * (1 - p_tilde) / n_tilde);
        interval[0] = p_tilde - pm;
        interval[1] = p_tilde + pm;

        return interval;
    }

    public static double minWonToLead(int k, int n, double toBeat, Type z) {
        // l is the count of negatives.
        int l = n - k;
        double tmp;

        // The divisor n³ + 3n²z² + 3nz⁴ + z⁶ equals (n+z²)³, and the numerator simplifies to 4·l·k
        // + z²(2n+z²). Math.sqrt yields NaN if this ratio is negative, and NaN then carries into
        // the returned value.
        tmp = Math.sqrt(-(4 * Math.pow(l, 2) - Math.pow(z.getZ(), 4) - 2 * n * Math.pow(z.getZ(), 2) - 4 * l * n)
                / (Math.pow(n, 3) + Math.pow(z.getZ(), 6) + 3 * n * Math.pow(z.getZ(), 4)
                + 3 * Math.pow(n, 2) * Math.pow(z.getZ(), 2)));

        return -(Math.pow(z.getZ(), 3) * tmp + (2 * toBeat - 1) * Math.pow(z.getZ(), 2) + 2 * l)
                / (z.getZ() * tmp + 2 * toBeat - 2);
    }

    /**
     (lower_interval,point_estimate,higher_interval)
     @param k Number of positives
     @param n Number of trials
     @param z Standard score for confidence interval
     @return lower bound, point estimate k/n and upper bound
     */
    public static double[] agrestiCoullTriple(int k, int n, Type z) {
        // Uses the same Agresti-Coull bounds as agrestiCoullCI, but the middle element is the raw
        // k/n, not the adjusted p̃. On invalid input the middle element is 0.0.
        double[] interval = new double[3];
        double p_tilde, pm, z_2 = Math.pow(z.getZ(), 2);

        // Error checking
        if ((k < 0) || (n <= 0) || (z.getZ() < 0)) {
            interval[0] = Double.NEGATIVE_INFINITY;
            interval[1] = 0.0;
            interval[2] = Double.POSITIVE_INFINITY;

            return interval;
        }

        // n_tilde & p_tilde from A. Agresti & B. A. Coull. “Approximate is better than “exact” for interval estimation of binomial proportions”
        double n_tilde = n + z_2;
        double p_tilde_numerator = k + z_2 / 2;
        p_tilde = p_tilde_numerator / n_tilde;

        pm = z.getZ() * Math.sqrt(p_tilde * (1 - p_tilde) / n_tilde);
        interval[0] = p_tilde - pm;
        // The cast must come before the division; integer division would give 3/4 = 0.
        interval[1] = (double) k / n;
        interval[2] = p_tilde + pm;

        return interval;
    }

    /**
     * Mirrors the int version, but k / n is already floating-point division here.
     */
    public static double[] agrestiCoullTriple(double k, double n, Type z) {
        double[] interval = new double[3];
        double p_tilde, pm, z_2 = Math.pow(z.getZ(), 2);

        // Error checking
        if (k < 0 || n <= 0 || z.getZ() < 0) {
            interval[0] = Double.NEGATIVE_INFINITY;
            interval[1] = 0.0;
            interval[2] = Double.POSITIVE_INFINITY;

            return interval;
        }

        // n_tilde & p_tilde from A. Agresti & B. A. Coull. “Approximate is better than “exact” for interval estimation of binomial proportions”
        double n_tilde = n + z_2;
        double p_tilde_numerator = k + z_2 / 2;
        p_tilde = p_tilde_numerator / n_tilde;

        pm = z.getZ() * Math.sqrt(p_tilde * (1 - p_tilde) / n_tilde);
        interval[0] = p_tilde - pm;
        interval[1] = k / n;
        interval[2] = p_tilde + pm;

        return interval;
    }

    /**
     * Computes (1-alpha) Wilson confidence interval
     *
     * @param k Number of positives
     * @param n Number of trials
     * @param z (1-alpha) Gaussian quantile
     * @return (1-alpha) interval confidence interval
     */
    public static double[] wilsonCI(int k, int n, Type z) {
        return wilsonCI((double) k, (double) n, z);
    }

    /**
     * Computes (1-alpha) Wilson confidence interval
     *
     * @param k Number of positives
     * @param n Number of trials
     * @param z (1-alpha) Gaussian quantile
     * @return (1-alpha) interval confidence interval
     */
    public static double[] wilsonCI(double k, double n, Type z) {
        double[] interval = new double[2];
        double pm, z_2 = Math.pow(z.getZ(), 2);

        // Error checking
        if (k < 0 || n <= 0 || z.getZ() < 0) {
            interval[0] = Double.NEGATIVE_INFINITY;
            interval[1] = Double.POSITIVE_INFINITY;

            return interval;
        }

        double p_bar = k / n;

        // The Wilson form scales the centre p̄ + z²/2n and the half-width by n/(n+z²). For k=0,
        // n=10 at 1.96, pm = 1.96·sqrt(3.8416/400) ≈ 0.1921, which equals z²/2n. The lower bound
        // is therefore exactly 0 and the upper bound is 0.7225·0.3842 ≈ 0.2775, unlike the Wald
        // interval.
        pm = z.getZ() * Math.sqrt(p_bar * (1 - p_bar) / n + z_2 / (4 * n * n));
        interval[0] = n / (n + z_2) * (p_bar + z_2 / (2 * n) - pm);
        interval[1] = n / (n + z_2) * (p_bar + z_2 / (2 * n) + pm);

        return interval;
    }

    /**
     * Boxes each value into a list so the list overload does the arithmetic.
     */
    public static double[] meanAndRMS(double[] list) {
        ArrayList<Double> l = new ArrayList<>();
        for (double d : list) {
            l.add(Double.valueOf(d));
        }
        return meanAndRMS(l);
    }

    /**
     * The first element is the mean. The second is the square root of the summed squared
     * deviations divided by size−1, so [1,2,3] gives mean 2 and 1. An empty or single-element list
     * divides by zero and yields NaN, and a null element throws when unboxed.
     */
    public static double[] meanAndRMS(List<Double> list) {
        double mu, var;
        double[] ret = new double[2];

        mu = 0;
        for (Double d : list) {
            mu += d;
        }
        mu = mu / list.size();
        ret[0] = mu;

        var = 0;
        for (Double d : list) {
            var += Math.pow(d - mu, 2);
        }
        var = var / (list.size() - 1);
        ret[1] = Math.sqrt(var);

        return ret;
    }

    /*
    Generate formated string representing interval.
     */
    public static String formatInterval(double[] interval, DecimalFormat decimalFormat) {
        // Reads only indices 0 and 1, so the array needs at least two elements.
        return "(" + decimalFormat.format(interval[0]) + "," + decimalFormat.format(interval[1]) + ")";
    }

    public static void main(String args[]) throws IOException {
        double[] result;
        String[] methodArgs = null;

        // When args is empty, methodArgs stays null and the program exits with status 1 before
        // args[0] is read.
        if (args != null && args.length > 0) {
            methodArgs = Arrays.copyOfRange(args, 1, args.length);
        }

        if (methodArgs == null) {
            System.out.println("No method specified!");
            System.exit(1);
        }
        
        switch (args[0]) {
            case "standardCI":
                // This case needs all three arguments. The third must be an exact Type constant
                // name such as TWO_SIDED_0_95, or Enum.valueOf throws IllegalArgumentException.
                result = standardCI(Double.parseDouble(methodArgs[0]), Double.parseDouble(methodArgs[1]), Enum.valueOf(Type.class, methodArgs[2]));
                System.out.println(formatInterval(result, new DecimalFormat("0.####")));
                break;
            case "agrestiCoullCI":
                // The level argument is optional here, and the 95% constant is used when it is
                // absent.
                if (methodArgs.length > 2) {
                    result = agrestiCoullCI(Double.parseDouble(methodArgs[0]), Double.parseDouble(methodArgs[1]), Enum.valueOf(Type.class, methodArgs[2]));
                } else {
                    result = agrestiCoullCI(Double.parseDouble(methodArgs[0]), Double.parseDouble(methodArgs[1]), Type.TWO_SIDED_0_95);
                }
                System.out.println(formatInterval(result, new DecimalFormat("0.####")));
                break;
            case "agrestiCoullTriple":
                if (methodArgs.length > 2) {
                    result = agrestiCoullTriple(Double.parseDouble(methodArgs[0]), Double.parseDouble(methodArgs[1]), Enum.valueOf(Type.class, methodArgs[2]));
                } else {
                    result = agrestiCoullTriple(Double.parseDouble(methodArgs[0]), Double.parseDouble(methodArgs[1]), Type.TWO_SIDED_0_95);
                }

                // Prints the point estimate before the interval, as unformatted doubles.
                System.out.println(result[1] + ",(" + result[0] + "," + result[2] + ")");
                break;
            case "agrestiCoullTripleStdin":
                BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                String l;
                String[] parts;
                double[] result98;

                // Each line must be "k n" separated by single spaces. A blank or malformed line
                // makes parseDouble throw. Each output line gives n, the point estimate, the 95%
                // bounds and then the 98% bounds.
                while ((l = br.readLine()) != null) {
                    parts = l.split(" ");
                    result = agrestiCoullTriple(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Type.TWO_SIDED_0_95);
                    result98 = agrestiCoullTriple(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Type.TWO_SIDED_0_98);
                    System.out.println(parts[1] + " " + result[1] + " " + result[0] + " " + result[2] + " " + result98[0] + " " + result98[2]);
                }
                break;
            default:
                System.out.println("No method specified!");

                System.exit(1);
        }

        // Exits with status 0 only after a recognised method completes.
        System.exit(0);
    }
}
