package jalnoren;

public class IntMixer {

    public static int mixState(int seed) {
        // Zero returns early because the remainder by seed would throw ArithmeticException.
        if (seed == 0) return 0;

        // The shifted value is never negative, so x starts below |seed|.
        int x = ((seed * 31) >>> 4) % seed;
        x ^= (seed >>> 16);
        return x;
    }

    // Rotates left by 3: the top three bits move to the low end
    public static int rotateBitsV0(int value) {
        return (value << 3) | (value & 0xE0000000) >>> 29;
    }

    public static int rotateBitsV0_dup(int value) {
        return (value << 3) | (value & 0xE0000000) >>> 29;
    }

}
