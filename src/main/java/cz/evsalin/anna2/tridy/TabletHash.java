/*
 * Creates five-letter codes whose letter values, with the first weighted by ten, sum to KEY, and
 * checks codes against that rule. reHash compares a key with a hash and returns the number both
 * agree on, or -1.
 */
package cz.evsalin.anna2.tridy;

import java.util.Random;

/**
 * Makes tablet recognising by hash
 */
public class TabletHash {

    private static final int ASCII_A = 65;
    /**
     * This is 25, so nextInt returns 0 to 24 and random letters run from A to Y.
     */
    private static final int LETTERS = 'Z'-'A';
    private static final int KEY = 100;

    //generate array of 5 letters whose value (first * 10 + last + the middle ones) is KEY constant
    public static char[] genArr(){
        Random rand = new Random();
        // For example, n1=3, n2=4, n3=5 give 100-12=88, which splits into 8 and 8, producing
        // "IDEFI". Since n1+n2+n3 is at most 72, the first letter is always between C and K.
        int n1 = rand.nextInt(LETTERS),
                n2 = rand.nextInt(LETTERS),
                n3 = rand.nextInt(LETTERS),
                n4 = KEY - n1 - n2 - n3,
                n5 = n4 % 10;
        n4 /= 10;
        return new char[]{(char)(n4+ASCII_A),(char)(n1+ASCII_A),(char)(n2+ASCII_A),(char)(n3+ASCII_A),(char)(n5+ASCII_A)};
    }

    //check if array "key" and its hash match
    // if so return the decoded number
    //else return -1
    public static int reHash(char[] key, char[] hash){
        if(key.length != 5 || hash.length != 5)
            return -1;
        int k1 = key[0] - ASCII_A,
                k2 = key[1] - ASCII_A,
                k5 = key[4] - ASCII_A,
                h2 = hash[1] - ASCII_A,
                h3 = hash[2] - ASCII_A,
                h4 = hash[3] - ASCII_A,
                r1, r2;
        // Each result is brought into 0..25 by steps of 25, and r1 and r2 must match.
        r1 = k5 - h4;
        while(r1 < 0)
            r1+=LETTERS;
        while(r1 > LETTERS)
            r1-=LETTERS;
        r2 = k2 - h3 + r1;
        r1 = k1 - h2 - r1;
        while (r1<0)
            r1+=LETTERS;
        while (r2<0)
            r2+=LETTERS;
        while (r1>LETTERS)
            r1-=LETTERS;
        while (r2>LETTERS)
            r2-=LETTERS;
        if(r1 != r2)
            return -1;
        return r1;
    }

    public static boolean valide(char[] arr){
        if(arr.length != 5)
            return false;
        return ((arr[0]-ASCII_A)*10 + (arr[4]-ASCII_A)+(arr[1]-ASCII_A)+(arr[2]-ASCII_A)+(arr[3]-ASCII_A) == KEY);
    }

    /**
     * Unlike valide, the weight of ten falls on the third letter.
     */
    public static boolean valideHash(char[] arr){
        if(arr.length != 5)
            return false;
        return ((arr[2]-ASCII_A)*10 + (arr[3]-ASCII_A)+(arr[0]-ASCII_A)+(arr[1]-ASCII_A)+(arr[4]-ASCII_A) == KEY);
    }
}
