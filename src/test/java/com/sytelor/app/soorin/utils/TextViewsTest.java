/*
 * Tests three text helpers. TextViewPlus loads a font asset, TextJustifier pads spaces so each
 * full line of a paragraph fills the view width, and HtmlImageGetter swaps a placeholder for a
 * downloaded image. Widths given to layout are counted in characters.
 */
package com.sytelor.app.soorin.utils;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.sytelor.app.soorin.AppTestBase;

import ir.talisa.sr.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TextViewsTest extends AppTestBase {

    @Test
    public void customFontTextViewLoadsItsAssetOrKeepsTheFace() {
        app.setTheme(R.style.AppThemeRTL);
        TextViewPlus view = new TextViewPlus(app, Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, "fonts/quicksand.ttf").build());
        assertEquals("fonts/quicksand.ttf", GeneralTest.font(view.getTypeface()));
        // A missing asset returns false and leaves the typeface as it was.
        assertFalse(view.setFontFromAsset(app, "fonts/none.ttf"));
        assertEquals("fonts/quicksand.ttf", GeneralTest.font(view.getTypeface()));
    }

    @Test
    public void justifiedTextFillsEachLineButTheLast() {
        TextView view = new TextView(app);
        view.setText("aaaa bbbb cccc dddd eeee ffff");   // here a character measures 1 px
        // At 22 px, "eeee" does not fit after "aaaa bbbb cccc dddd" (19 characters). That first
        // line gets two extra spaces, one in each of the leftmost gaps, and the last line keeps
        // single spaces.
        view.layout(0, 0, 22, 100);
        TextJustifier.justifyText(app, view);
        assertEquals("aaaa  bbbb  cccc dddd\neeee ffff", view.getText().toString());
        assertEquals(Gravity.RIGHT, view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        TextView narrow = new TextView(app);
        narrow.setText("aaaa bbbb cccc");
        narrow.layout(0, 0, 10, 100);
        TextJustifier.justifyText(app, narrow);
        // At 10 px the text comes back unchanged, with no line breaks added.
        assertEquals("aaaa bbbb cccc", narrow.getText().toString());

        // The indent after the break is dropped and each paragraph is justified on its own. "aaaa
        // bbbb" is its paragraph's last line and stays unpadded.
        view.setText("aaaa bbbb\n   cccc dddd eeee ffff gggg");   // an indented paragraph
        TextJustifier.justifyText(app, view);
        assertEquals("aaaa bbbb\ncccc  dddd  eeee ffff\ngggg", view.getText().toString());
    }

    @Test
    public void wordWiderThanTheViewTakesALineOfItsOwn() throws InterruptedException {
        TextView view = new TextView(app);
        view.setText("aa http://localhost/a/long/link bb");
        view.layout(0, 0, 22, 100);
        // Justifying runs on its own thread with a 10 s join, so a loop that never ends fails the
        // test instead of stalling it.
        Thread justify = new Thread(() -> TextJustifier.justifyText(app, view));
        justify.setDaemon(true);   // should it hang, the run still ends
        justify.start();
        justify.join(10000);
        assertFalse("justifying hangs", justify.isAlive());
        // The 27-character link is wider than 22 px, so it is not split but placed alone between
        // the two words.
        assertEquals("aa\nhttp://localhost/a/long/link\nbb", view.getText().toString());
    }

    @Test
    public void htmlImagesShowAPlaceholderThenTheImageAtTextWidth() {
        TextView view = new TextView(app);
        view.layout(0, 0, 400, 100);
        // A 40 by 20 image, served by the local test server on port 8765.
        view.setText(Html.fromHtml("<p>x<img src=\"http://localhost:8765/img/pic_40x20.png\"></p>", new HtmlImageGetter(view, app), null));
        Spanned text = (Spanned) view.getText();
        LevelListDrawable image = (LevelListDrawable) text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
        // Level 0 is the placeholder shown while the download runs, and level 1 is the loaded
        // image.
        assertEquals(0, image.getLevel());
        // 20 dp is 40 px at this density, so the width is 400 − 40 = 360, and the height is 20 ×
        // 360 / 40 = 180.
        await(() -> image.getLevel() == 1);
        assertEquals(new Rect(0, 0, 360, 180), image.getBounds());   // 400 px less 20 dp, same shape
    }
}
