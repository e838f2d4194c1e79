/*
 * Signed fixed-point arithmetic on a long with 12 fractional bits, so raw 4096 is 1.0 (the value
 * the no-argument constructor gives). divide and multiply take fast paths for integer operands.
 * Otherwise they set the signs aside, work on magnitudes and drop low bits for very large inputs.
 */
package sk.minotra;

/**
 * Fixed-point number with 12 fractional bits.
 */
public final class FixedDecimal {
    private long raw;
    
    public FixedDecimal(byte zero) {
        raw = 0;
    }
    
    public FixedDecimal() {
        raw = 1L<<12;
    }
    
    public FixedDecimal(String value) {
        raw = parse(value);
    }
    
    public static FixedDecimal fromRaw(long raw) {
        FixedDecimal f = new FixedDecimal((byte)0);
        f.setRaw(raw);
        return f;
    }

    public long getRaw() {return raw;}
    public void setRaw(long raw) {this.raw = raw;}

    /**
     * Reads an optional '-', an integer part and four decimal digits, cutting extra digits and
     * padding missing ones with zeros. "1.5" gives 4096 + (5001 << 12) / 10000 = 4096 + 2048 =
     * 6144. With no dot, the "-1" default plus one makes the fraction term zero.
     */
    private static long parse(String value) {
        boolean isNegative = false;
        int start = 0;
        if (value.charAt(0) == '-') {
            isNegative = true;
            start++;
        }

        String decimalPart = "-1";
        int dot = value.indexOf('.');
        if (dot >= 0) {
            decimalPart = value.substring(dot+1, value.length());
            while (decimalPart.length() < 4)
                decimalPart += "0";
            if (decimalPart.length() > 4)
                decimalPart = decimalPart.substring(0, 4);
        } else {
            dot = value.length();
        }

        String fixedPointString = value.substring(start, dot);

        long r = (((long)Integer.parseInt(fixedPointString))<<12)+(((((long)Integer.parseInt(decimalPart))+1)<<12)/10000);
        if (isNegative)
            r = -r;
        return r;
    }
    
    /**
     * Prints four decimals from the 12 fraction bits. Raw 6144 gives 1 and (2048 * 10000) >> 12 =
     * 5000, so "1.5000".
     */
    public String toString() {
        long raw = this.raw;
        boolean isNegative = false;
        if (raw < 0) {raw = -raw; isNegative = true;}
        
        long value = raw >> 12;
        long decimal = (raw&0xFFF)*10000 >> 12;
        
        String ds = Long.toString(decimal);
        
        while (ds.length() < 4)
            ds = "0"+ds;
        
        String str = isNegative ? "-" : "";
        str += Long.toString(value)+'.'+ds;
        
        return str;
    }

    // always rounds to two decimal places (20/4096 is about 0.005)
    public String toRoundedString(int decimals) {
        FixedDecimal d = this;
        long dec = 20;
        if (d.getRaw() < 0)
        {
            dec = -dec;
        }
        // Adding 20 raw units away from zero and then cutting the last two printed digits rounds
        // the value. 1.5 becomes raw 6164, prints as "1.5048" and returns "1.50".
        String str = fromRaw(d.getRaw()+dec).toString();
        return str.substring(0, str.length()-4+2);
    }

    public FixedDecimal divide(FixedDecimal b) {
        long raw = this.raw;
        boolean isNegative = false;
        long vv = b.getRaw();
        
        // A divisor of exactly 1.0 returns a copy. An integer divisor divides raw directly: 10 / 2
        // is 40960 / 2 = 20480. A zero divisor takes that path and throws ArithmeticException.
        if (vv == 1<<12)
            return fromRaw(raw);
        
        if ((vv&0xFFF) == 0)
            return fromRaw((raw)/(vv>>12));
        else {
            if (raw < 0) { raw = -raw; isNegative = true; }
            if (vv < 0) { vv = -vv; isNegative = !isNegative; }
            // If the magnitude can shift left 12 bits without overflow, (raw << 12) / vv is used:
            // 1 / 0.5 is (4096 << 12) / 2048 = 8192 = 2.
            if (raw <= (Long.MAX_VALUE >> 12)) {
                long exact = (raw<<12)/vv;
                return fromRaw(isNegative ? -exact : exact);
            }
            
            // reduce precision for large values to avoid overflow
            int shift = 0;
            // Only magnitudes above Long.MAX_VALUE >> 12 get here, and those pass every threshold,
            // so shift ends as 10.
            if (raw > 413695L) shift = 3;
            if (raw > 4100095L) shift = 4;
            if (raw > 8257535L) shift = 6;
            if (raw > 32833535L) shift = 8;
            if (raw > 132120575L) shift = 10;

            if (shift > 0) {
                int mask = (2<<(shift-1));
                raw += mask;
                vv += mask;
            }

            long r = ((raw<<(12-shift))/(vv>>shift));
            return fromRaw(isNegative ? -r : r);
        }
    }

    public FixedDecimal multiply(FixedDecimal b) {
        long raw = this.raw;
        boolean isNegative = false;
        long vv = b.getRaw();
        
        // An operand with no fraction bits, zero included, needs only one plain product: 2 * 1.5
        // is (8192 >> 12) * 6144 = 12288 = 3.0.
        if ((raw&0xFFF) == 0)
            return fromRaw((raw>>12)*vv);
        
        if ((vv&0xFFF) == 0)
            return fromRaw(raw*(vv>>12));
        
        if ((raw<0 && vv>0) || (raw>0 && vv<0)) isNegative = true;
        
        if (raw<0) raw = -raw;
        if (vv<0) vv = -vv;
        
        // reduce precision for large values to avoid overflow
        int shift = 0;
        // The last test resets shift to 0 unless an operand exceeds Long.MAX_VALUE >> 12; in that
        // case the earlier tests leave it at 6.
        if (raw > 413695L || vv > 413695L) shift = 2;
        if (raw > 4100095L || vv > 4100095L) shift = 4;
        if (raw > 41025535L || vv > 41025535L) shift = 6;
        if (raw <= (Long.MAX_VALUE >> 12) && vv <= (Long.MAX_VALUE >> 12)) shift = 0;
        
        if (shift > 0) {
            int mask = (2<<(shift-1));
            raw += mask;
            vv += mask;
        }
        
        // Adds int*int << 12, frac*frac >> 12 and the two cross terms >> 12. For 1.5 * 1.5 that is
        // 4096 + 1024 + 2048 + 2048 = 9216 = 2.25.
        long r = (((((raw>>12)*(vv>>12))<<12)
		+((((raw&0xFFF)*(vv&0xFFF))>>12)
		+(((raw&~0xFFF)>>shift)*((vv&0xFFF)>>shift)>>(12-(shift<<1)))
		+(((raw&0xFFF)>>shift)*((vv&~0xFFF)>>shift)>>(12-(shift<<1))))));
        // Both magnitudes are non-negative here, so a negative sum is treated as wrap-around.
        if (r<0) throw new ArithmeticException("Overflow");
        return fromRaw(isNegative ? -r : r);
    }
}
