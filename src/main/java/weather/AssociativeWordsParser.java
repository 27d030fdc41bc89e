package weather;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import d9.b0_2;
import d9.c0_2;

/**
 * Reads the suggestion server's toolbar answer,
 * {@code <toplevel><CompleteSuggestion><suggestion data="..."/></CompleteSuggestion>...</toplevel>},
 * into the list of suggested words in their order. A missing body gives null; unreadable XML gives
 * the words read before the fault.
 */
public class AssociativeWordsParser implements p7.a_2 {

    @Override
    public Object f(b0_2 response) {
        c0_2 body = response.c();
        if (body == null) {
            return null;
        }
        List<String> words = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body.x()));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "suggestion".equals(parser.getName())) {
                    String data = parser.getAttributeValue(null, "data");
                    if (data != null) {
                        words.add(data);
                    }
                }
            }
        } catch (Exception e) {
            // keep what was read
        }
        return words;
    }
}
