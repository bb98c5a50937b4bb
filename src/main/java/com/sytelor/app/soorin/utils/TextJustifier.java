package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import ir.talisa.sr.android.R;

/**
 * Justifies a TextView's text by inserting extra spaces. The view must already be laid out,
 * because its width drives the line breaks.
 */
public class TextJustifier {
    static {
        new Paint();
    }

    public static void justifyText(Context context, TextView textView) {
        Paint textPaint = new Paint();
        textPaint.setColor(textView.getCurrentTextColor());
        textPaint.setTypeface(textView.getTypeface());
        textPaint.setTextSize(textView.getTextSize());

        float TextViewWidth = textView.getWidth();
        float SpaceWidth = textPaint.measureText(" ");
        String msg = textView.getText().toString();

        // The lookarounds keep each "\n" as its own element: "a\nb" gives "a", "\n", "b".
        String[] paragraphs = msg.split("((?<=\n)|(?=\n))");
        // Views narrower than 20 px are left untouched, both text and gravity.
        if (TextViewWidth < 20)
            return;

        String justifiedText = "";
        for (int i = 0; i < paragraphs.length; i++) {
            String paragraph = paragraphs[i];
            if (paragraph.length() == 0) {
                continue;
            }

            if (paragraph.equals("\n")) {
                justifiedText += paragraph;
                continue;
            }

            paragraph = paragraph.trim();
            if (paragraph.length() == 0) {
                continue;
            }

            Object[] curData = breakLine(paragraph, textPaint,
                    SpaceWidth, TextViewWidth);
            String line = (String) curData[0];
            float lineWidth;
            // Float.MIN_VALUE means the rest fits on one line, so that line gets no extra spaces.
            if ((float) curData[1] != Float.MIN_VALUE)
                lineWidth = (float) curData[1];
            else
                lineWidth = 0;

            String[] wordsInLine = line.split(" ");
            // Free width in whole spaces: 35 px free with 10 px spaces gives 3, and the first two
            // words then get one extra space each.
            int totalSpaceCount = (int) (lineWidth / SpaceWidth);
            for (String wordInLine : wordsInLine) {
                justifiedText += wordInLine + " ";
                totalSpaceCount--;
                if (totalSpaceCount > 0)
                    justifiedText += " ";
            }
            // last word in paragraph
            justifiedText = justifiedText.trim();
            if (paragraphs[i].length() > 0) {
                // line is cut from the trimmed paragraph it was broken from; it ends with a space,
                // so the space after its last word goes too. i-- then handles the rest of the same
                // paragraph until nothing remains.
                paragraphs[i] = paragraph.substring(line.length());
                if (paragraphs[i].length() > 0)
                    justifiedText += "\n";
                i--;
            }
        }

        // Farsi text is aligned right, all other languages left.
        if (context.getString(R.string.LANG).equalsIgnoreCase("fa")) {
            textView.setGravity(Gravity.RIGHT);
        } else {
            textView.setGravity(Gravity.LEFT);
        }
        textView.setText(justifiedText);


    }


    /**
     * Returns the words that fit and the free width left. If the whole sentence fits, it returns
     * the sentence with Float.MIN_VALUE.
     */
    public static Object[] breakLine(String sentence, Paint textPaint,
                                     float SpaceWidth, float TextViewWidth) {
        // Splits on each single whitespace character, so a double space yields an empty word of
        // width 0.
        String[] words = sentence.split("\\s");
        String newLine = "";
        float width = TextViewWidth;

        // The trailing space of newLine counts as free width: a 100 px view, words of 40, 40 and
        // 30 px and a 10 px space give "w1 w2 " with 10 px free.
        for (String word : words) {
            float wordWidth = textPaint.measureText(word);
            width -= wordWidth;
            // the word does not fit: return the line so far with its free width. A first word
            // wider than the view makes a line of its own.
            if (width <= 0)
                return new Object[]{newLine.length() > 0 ? newLine : word, width + wordWidth + SpaceWidth};
            newLine += word + " ";
            width -= SpaceWidth;
        }
        if (textPaint.measureText(sentence) <= TextViewWidth)
            return new Object[]{sentence, Float.MIN_VALUE};
        else
            return new Object[]{newLine, width};
    }
}
