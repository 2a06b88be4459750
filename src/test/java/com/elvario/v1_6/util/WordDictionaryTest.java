/*
 * Tests WordDictionary on a small dictionary built from bytes: exact and prefix lookup, then
 * random picks by length, which must cover each word of that length or be null.
 */
package com.elvario.v1_6.util;

import static org.junit.Assert.*;

import com.elvario.v1_6.engine.java.RandomSource;
import org.junit.Test;

public class WordDictionaryTest {

    /** CAR, CART, CAT, DOG, QUIZ in the prefix-compressed form the game's .dct files use. */
    private static WordDictionary dictionary(){

        // After the first word, each line's leading digit counts the letters kept from the
        // previous word, so 3T gives CART, 2T gives CAT and 0 starts afresh.
        String words = "CAR\n3T\n2T\n0DOG\n0QUIZ\n";
        return new WordDictionary( ( "22\n5\n" + words ).getBytes() );
    }

    @Test
    public void looksUpWordsAndPrefixes(){

        WordDictionary d = dictionary();
        assertTrue( d.contains( "CAR" ) );
        assertTrue( d.contains( "CART" ) );
        assertTrue( d.contains( "QUIZ" ) );
        assertFalse( d.contains( "CA" ) );
        assertFalse( d.contains( "DOGS" ) );
        assertTrue( d.startsWith( "CA" ) );
        assertTrue( d.startsWith( "QU" ) );
        assertFalse( d.startsWith( "CB" ) );
    }

    @Test
    public void findsEveryWordOfALength(){

        WordDictionary d = dictionary();
        RandomRange range = new RandomRange( new RandomSource() );
        java.util.Set<String> found = new java.util.HashSet<String>();
        // Over 200 draws the set must equal exactly CART and QUIZ, the two four-letter words.
        for( int i = 0; i < 200; ++i ){
            found.add( d.randomWordOfLength( 4, range ) );
        }
        assertEquals( new java.util.HashSet<String>( java.util.Arrays.asList( "CART", "QUIZ" ) ), found );
        assertNull( d.randomWordOfLength( 6, range ) );
    }
}
