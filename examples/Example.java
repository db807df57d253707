import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.StringUtils;
import com.prilazo.utils.TextUtils;
import com.prilazo.utils.XDate;

/**
 * A few calls of the library, printing what they return.
 * Run: java -cp "target/classes:target/lib/*" examples/Example.java
 */
public class Example {
    public static void main(String[] args) {
        System.out.println(StringUtils.titleCase("hello from the prilazo utilities"));
        System.out.println(TextUtils.getFirstSentence("First sentence here. Second one."));
        System.out.println(DatabaseUtils.dbSafe("O'Brien", true, true));
        System.out.println(XDate.prettyDate(XDate.parse("2020", "07", "14"), "dd#Month#YYYY", " "));
    }
}
