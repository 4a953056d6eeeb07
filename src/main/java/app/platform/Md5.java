/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex digits. md5Hex packs the
 * characters into little-endian 32-bit words, adds MD5 padding and the bit length, then runs each
 * 64-byte block through the four round helpers. All four helpers feed rotateAdd; addUnsigned does
 * the 32-bit additions, and toHex prints each state word byte by byte. Each character fills one
 * byte slot, four per word.
 */
package app.platform;

import app.base.GameContext;

public final class Md5 extends GameContext
{
    /**
     * Adds two ints modulo 2^32. The low 31 bits are summed, letting a carry reach bit 31, and the
     * two sign bits are folded in by XOR; e.g. 0x80000000 plus 0x80000000 gives 0.
     */
    private static int addUnsigned(int val1,int val2){
        return((val1&2147483647)+(val2&2147483647))^(val1&-2147483648)^(val2&-2147483648);
    }

    /**
     * One MD5 step: a plus f, the message word x and the constant ac, rotated left by s bits, plus
     * b.
     */
    private static int rotateAdd(int f,int a,int b,int x,int s,int ac){
        a=Md5.addUnsigned(a,f);
        a=Md5.addUnsigned(a,x);
        a=Md5.addUnsigned(a,ac);
        return Md5.addUnsigned((a>>>(32-s))|(a<<s),b);
    }

    /**
     * The four round helpers differ only in the bitwise function of b, c and d that they pass to
     * rotateAdd.
     */
    private static int roundF(int a,int b,int c,int d,int x,int s,int ac){
        return Md5.rotateAdd((b&c)|(~b&d),a,b,x,s,ac);
    }

    private static int roundG(int a,int b,int c,int d,int x,int s,int ac){
        return Md5.rotateAdd((b&d)|(c&~d),a,b,x,s,ac);
    }

    private static int roundH(int a,int b,int c,int d,int x,int s,int ac){
        return Md5.rotateAdd(b^c^d,a,b,x,s,ac);
    }

    private static int roundI(int a,int b,int c,int d,int x,int s,int ac){
        return Md5.rotateAdd(c^(~d|b),a,b,x,s,ac);
    }

    /**
     * Writes the four bytes lowest first, each as high nibble then low nibble, matching MD5's
     * little-endian output; e.g. 0x01020304 prints as 04030201.
     */
    private static String toHex(int n){
        String r="";
        for(int i=0;i<=3;i++){
            r+=Md5.HEX_DIGITS[(n>>((i<<3)+4))&15];
            r+=Md5.HEX_DIGITS[(n>>(i<<3))&15];
        }
        return r;
    }

    public static String md5Hex(String input){
        int i=0;
        // Allocates 16 words per 64-byte block, enough for the text, the 0x80 byte and the 8-byte
        // length: 3 characters need 16 words, while 56 characters need 32.
        int x[]=new int[(((i=(input.length()+8)>>6)+1)<<4)];
        while(i<x.length){
            x[i]=0;
            i++;
        }
        i=0;
        while(i<input.length()){
            // Character i goes to word i/4 at byte i%4; e.g. the fifth character lands in the low
            // byte of word 1.
            x[i>>2]|=input.charAt(i)<<((i&3)<<3);
            i++;
        }
        // Marks the end of the text with a 0x80 byte right after its last character.
        x[i>>2]|=128<<((i&3)<<3);
        // Word 14 of the last block receives the length in bits, e.g. 24 for 3 characters; word 15
        // stays zero.
        x[(((i=input.length())+8)>>6<<4)+14]=i<<3;
        int a=1732584193;
        int b=-271733879;
        int c=-1732584194;
        int d=271733878;
        i=0;
        // Each pass consumes one 16-word block. The state from before the block is saved so it can
        // be added back at the end, which chains the blocks as MD5 requires.
        while(i<x.length){
            int xi=16+i;
            int aa=a;
            int bb=b;
            int cc=c;
            int dd=d;
            a=Md5.roundF(a,b,c,d,x[(i+0)],7,-680876936);
            d=Md5.roundF(d,a,b,c,x[(i+1)],12,-389564586);
            c=Md5.roundF(c,d,a,b,x[(i+2)],17,606105819);
            b=Md5.roundF(b,c,d,a,x[(i+3)],22,-1044525330);
            a=Md5.roundF(a,b,c,d,x[(i+4)],7,-176418897);
            d=Md5.roundF(d,a,b,c,x[(i+5)],12,1200080426);
            c=Md5.roundF(c,d,a,b,x[(i+6)],17,-1473231341);
            b=Md5.roundF(b,c,d,a,x[(i+7)],22,-45705983);
            a=Md5.roundF(a,b,c,d,x[(i+8)],7,1770035416);
            d=Md5.roundF(d,a,b,c,x[(i+9)],12,-1958414417);
            c=Md5.roundF(c,d,a,b,x[(i+10)],17,-42063);
            b=Md5.roundF(b,c,d,a,x[(i+11)],22,-1990404162);
            a=Md5.roundF(a,b,c,d,x[(i+12)],7,1804603682);
            d=Md5.roundF(d,a,b,c,x[(i+13)],12,-40341101);
            c=Md5.roundF(c,d,a,b,x[(i+14)],17,-1502002290);
            b=Md5.roundF(b,c,d,a,x[(i+15)],22,1236535329);
            a=Md5.roundG(a,b,c,d,x[(i+1)],5,-165796510);
            d=Md5.roundG(d,a,b,c,x[(i+6)],9,-1069501632);
            c=Md5.roundG(c,d,a,b,x[(i+11)],14,643717713);
            b=Md5.roundG(b,c,d,a,x[(i+0)],20,-373897302);
            a=Md5.roundG(a,b,c,d,x[(i+5)],5,-701558691);
            d=Md5.roundG(d,a,b,c,x[(i+10)],9,38016083);
            c=Md5.roundG(c,d,a,b,x[(i+15)],14,-660478335);
            b=Md5.roundG(b,c,d,a,x[(i+4)],20,-405537848);
            a=Md5.roundG(a,b,c,d,x[(i+9)],5,568446438);
            d=Md5.roundG(d,a,b,c,x[(i+14)],9,-1019803690);
            c=Md5.roundG(c,d,a,b,x[(i+3)],14,-187363961);
            b=Md5.roundG(b,c,d,a,x[(i+8)],20,1163531501);
            a=Md5.roundG(a,b,c,d,x[(i+13)],5,-1444681467);
            d=Md5.roundG(d,a,b,c,x[(i+2)],9,-51403784);
            c=Md5.roundG(c,d,a,b,x[(i+7)],14,1735328473);
            b=Md5.roundG(b,c,d,a,x[(i+12)],20,-1926607734);
            a=Md5.roundH(a,b,c,d,x[(i+5)],4,-378558);
            d=Md5.roundH(d,a,b,c,x[(i+8)],11,-2022574463);
            c=Md5.roundH(c,d,a,b,x[(i+11)],16,1839030562);
            b=Md5.roundH(b,c,d,a,x[(i+14)],23,-35309556);
            a=Md5.roundH(a,b,c,d,x[(i+1)],4,-1530992060);
            d=Md5.roundH(d,a,b,c,x[(i+4)],11,1272893353);
            c=Md5.roundH(c,d,a,b,x[(i+7)],16,-155497632);
            b=Md5.roundH(b,c,d,a,x[(i+10)],23,-1094730640);
            a=Md5.roundH(a,b,c,d,x[(i+13)],4,681279174);
            d=Md5.roundH(d,a,b,c,x[(i+0)],11,-358537222);
            c=Md5.roundH(c,d,a,b,x[(i+3)],16,-722521979);
            b=Md5.roundH(b,c,d,a,x[(i+6)],23,76029189);
            a=Md5.roundH(a,b,c,d,x[(i+9)],4,-640364487);
            d=Md5.roundH(d,a,b,c,x[(i+12)],11,-421815835);
            c=Md5.roundH(c,d,a,b,x[(i+15)],16,530742520);
            b=Md5.roundH(b,c,d,a,x[(i+2)],23,-995338651);
            a=Md5.roundI(a,b,c,d,x[(i+0)],6,-198630844);
            d=Md5.roundI(d,a,b,c,x[(i+7)],10,1126891415);
            c=Md5.roundI(c,d,a,b,x[(i+14)],15,-1416354905);
            b=Md5.roundI(b,c,d,a,x[(i+5)],21,-57434055);
            a=Md5.roundI(a,b,c,d,x[(i+12)],6,1700485571);
            d=Md5.roundI(d,a,b,c,x[(i+3)],10,-1894986606);
            c=Md5.roundI(c,d,a,b,x[(i+10)],15,-1051523);
            b=Md5.roundI(b,c,d,a,x[(i+1)],21,-2054922799);
            a=Md5.roundI(a,b,c,d,x[(i+8)],6,1873313359);
            d=Md5.roundI(d,a,b,c,x[(i+15)],10,-30611744);
            c=Md5.roundI(c,d,a,b,x[(i+6)],15,-1560198380);
            b=Md5.roundI(b,c,d,a,x[(i+13)],21,1309151649);
            a=Md5.roundI(a,b,c,d,x[(i+4)],6,-145523070);
            d=Md5.roundI(d,a,b,c,x[(i+11)],10,-1120210379);
            c=Md5.roundI(c,d,a,b,x[(i+2)],15,718787259);
            b=Md5.roundI(b,c,d,a,x[(i+9)],21,-343485551);
            a=Md5.addUnsigned(a,aa);
            b=Md5.addUnsigned(b,bb);
            c=Md5.addUnsigned(c,cc);
            d=Md5.addUnsigned(d,dd);
            i=xi;
        }
        // The digest is a, b, c and d in that order, 8 hex digits each.
        return Md5.toHex(a)+Md5.toHex(b)+Md5.toHex(c)+Md5.toHex(d);
    }

    static char[] HEX_DIGITS={ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', }
            ;
}
