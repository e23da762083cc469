/*
 * Checks the ParserUtils helpers against a pull parser placed on a nested start tag.
 */
package app.xmlutil;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class ParserUtilsTest {

    @Test
    public void helpersAppendPositionSeedBuildersAndScale() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<frames><frame/></frames>"));
        // Two next() calls move to the frames start tag and then to the frame start tag, so the
        // position description refers to the inner tag.
        parser.next();
        parser.next();
        StringBuilder sb = ParserUtils.newStringBuilder("Error: ");
        assertEquals("Error: ", sb.toString());
        String text = ParserUtils.appendPosition(parser, sb, " sin imagen");
        assertEquals("Error: " + parser.getPositionDescription() + " sin imagen", text);
        // appendPosition() both fills the given builder and returns its text.
        assertEquals(text, sb.toString());
        // These fixed results pin scale() for two input sets, one of which gives a negative value.
        assertEquals(60, ParserUtils.scale(50, 10, 30, 20));
        assertEquals(-7, ParserUtils.scale(3, 10, 2, 2));
    }
}
