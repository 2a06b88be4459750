package com.elvario.v1_6.util;

import java.util.Vector;

/**
 * Splits a string into tokens on delimiter strings of any length, each of which is either
 * dropped or returned as a token of its own. Quote pairs copy their inner text verbatim;
 * a pair whose opener differs from its closer nests, e.g. "{ a { b } }". A returned pair
 * gives its opener, its inner text and its closer as three tokens (a comment's markers).
 * Blanks at the unquoted ends of a token are stripped, and empty tokens are never returned.
 */

public final class Tokenizer {

    //
    //  Private Members
    //

    private Vector      delimiters = new Vector();
    private Vector      delimiterReturned = new Vector();
    private Vector      quoteOpeners = new Vector();
    private Vector      quoteClosers = new Vector();
    private Vector      quoteReturned = new Vector();
    private Vector      pending = new Vector();
    private String      input = "";
    private int         pos;

    //
    //  Public Methods
    //

    /**
     * Forgets all delimiters, quote pairs and the input.
     */
    public final void reset () {
        delimiters.removeAllElements();
        delimiterReturned.removeAllElements();
        quoteOpeners.removeAllElements();
        quoteClosers.removeAllElements();
        quoteReturned.removeAllElements();
        setInput("");
    }

    public final void addDelimiter (String delimiter, boolean returnIt) {
        delimiters.addElement(delimiter);
        delimiterReturned.addElement(Boolean.valueOf(returnIt));
    }

    public final void addQuotePair (String open, String close, boolean returnIt) {
        quoteOpeners.addElement(open);
        quoteClosers.addElement(close);
        quoteReturned.addElement(Boolean.valueOf(returnIt));
    }

    /**
     * Sets new input and rewinds; the delimiters and quote pairs are kept. Null reads as "".
     */
    public final void setInput (String text) {
        input = (text == null) ? "" : text;
        pos = 0;
        pending.removeAllElements();
    }

    /** True exactly when nextToken would not return null. */
    public final boolean hasMore () {
        String token = nextToken();
        if (token == null) {
            return false;
        }
        pending.insertElementAt(token, 0);
        return true;
    }

    /**
     * Returns the next token, or null when the input is used up.
     */
    public final String nextToken () {

        StringBuffer token;
        boolean quoted;
        int keep;

        if (pending.size() > 0) {
            String next = (String) pending.elementAt(0);
            pending.removeElementAt(0);
            return next;
        }
        token = new StringBuffer();
        quoted = false;
        // Length of the token up to the end of its last quoted part; trailing blanks beyond it go.
        keep = 0;
        while (pos < input.length()) {
            int match = -1;
            int matchLength = 0;
            boolean isQuote = false;

            // The longest opener or delimiter wins; on a tie a quote opener, then the first added.
            for (int i = 0; i < quoteOpeners.size(); i++) {
                String open = (String) quoteOpeners.elementAt(i);
                if (open.length() > matchLength && input.startsWith(open, pos)) {
                    match = i;
                    matchLength = open.length();
                    isQuote = true;
                }
            }
            for (int i = 0; i < delimiters.size(); i++) {
                String delimiter = (String) delimiters.elementAt(i);
                if (delimiter.length() > matchLength && input.startsWith(delimiter, pos)) {
                    match = i;
                    matchLength = delimiter.length();
                    isQuote = false;
                }
            }

            if (match < 0) {
                char c = input.charAt(pos++);
                // Leading blanks are skipped.
                if (c > ' ' || token.length() > 0 || quoted) {
                    token.append(c);
                }
            }
            else if (!isQuote) {
                String delimiter = (String) delimiters.elementAt(match);
                pos += matchLength;
                if (((Boolean) delimiterReturned.elementAt(match)).booleanValue()) {
                    if (!hasContent(token, quoted, keep)) {
                        return delimiter;
                    }
                    pending.addElement(delimiter);
                    return trimmed(token, keep);
                }
                if (hasContent(token, quoted, keep)) {
                    return trimmed(token, keep);
                }
                token.setLength(0);
                quoted = false;
                keep = 0;
            }
            else {
                String open = (String) quoteOpeners.elementAt(match);
                String close = (String) quoteClosers.elementAt(match);
                int start = pos + matchLength;
                int end = start;
                int depth = 1;
                boolean closed = false;

                // Find the matching closer; unterminated, the quote runs to the end of the input.
                while (end < input.length()) {
                    if (input.startsWith(close, end)) {
                        if (--depth == 0) {
                            closed = true;
                            break;
                        }
                        end += close.length();
                    }
                    else if (!open.equals(close) && input.startsWith(open, end)) {
                        depth++;
                        end += open.length();
                    }
                    else {
                        end++;
                    }
                }
                String inner = input.substring(start, end);
                pos = closed ? end + close.length() : end;

                if (((Boolean) quoteReturned.elementAt(match)).booleanValue()) {
                    if (inner.length() > 0) {
                        pending.addElement(inner);
                    }
                    if (closed) {
                        pending.addElement(close);
                    }
                    if (!hasContent(token, quoted, keep)) {
                        return open;
                    }
                    pending.insertElementAt(open, 0);
                    return trimmed(token, keep);
                }
                token.append(inner);
                quoted = true;
                keep = token.length();
            }
        }
        if (hasContent(token, quoted, keep)) {
            return trimmed(token, keep);
        }
        return null;
    }

    //
    //  Private Methods
    //

    private static boolean hasContent (StringBuffer token, boolean quoted, int keep) {
        return quoted || trimmed(token, keep).length() > 0;
    }

    /** Strips blanks after the last quoted part. */
    private static String trimmed (StringBuffer token, int keep) {
        int end = token.length();
        while (end > keep && token.charAt(end - 1) <= ' ') {
            end--;
        }
        return token.substring(0, end);
    }

}
