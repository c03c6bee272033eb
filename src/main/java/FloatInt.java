// Fixed-point number: a whole part plus a fraction in units of 1/100000.
public class FloatInt {

    /**
     * The fraction is counted in units of 1/100000; add and scale carry whole units out of it.
     */
    public int whole;
    public int fraction;

    public FloatInt() {
        whole = 0;
        fraction = 0;
    }

    public FloatInt(int whole) {
        this.whole = whole;
        fraction = 0;
    }

    public FloatInt(int whole, int fraction) {
        this.whole = whole;
        this.fraction = fraction;
    }

    public FloatInt(FloatInt lfi) {
        whole = lfi.whole;
        fraction = lfi.fraction;
    }

    public final void set(FloatInt lfi) {
        whole = lfi.whole;
        fraction = lfi.fraction;
    }

    public final void add(FloatInt lfi) {
        whole += lfi.whole;
        fraction += lfi.fraction;
        // Carries overflow: fractions 70000 and 50000 sum to 120000, adding 1 to whole and leaving
        // 20000. Java division truncates toward zero, so negative fractions stay negative.
        whole += fraction / 100000;
        fraction %= 100000;
    }

    public final void scale(int scale) {
        whole *= scale;
        // Large scales can overflow int before the carry is taken.
        fraction *= scale;
        whole += fraction / 100000;
        fraction %= 100000;
    }
}
