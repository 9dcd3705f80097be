import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build-time helper, run by maven-antrun-plugin as a JDK 11+ single-file program:
 *   java RToStableIds.java <package> <R.java> <out-file>
 * Turns every "int NAME = 0x7fTTEEEE;" (or its decimal form, 2131427357 = 0x7f0b001d) inside
 * "class TYPE" of the hand-written R.java into "<package>:TYPE/NAME = 0x7fTTEEEE" for
 * aapt2 link --stable-ids. class styleable (int[] arrays and index constants) is skipped: those are
 * not resource ids.
 */
public class RToStableIds {
    public static void main(String[] args) throws Exception {
        String pkg = args[0];
        // Comments are stripped first, so commented-out declarations yield no ids and a "class"
        // word inside a comment cannot switch the current type.
        String src = Files.readString(Path.of(args[1]))
                .replaceAll("(?s)/\\*.*?\\*/", "")
                .replaceAll("//[^\n]*", "");
        // Group 1 is a class name. Groups 2 and 3 are an int constant's name and value. The value
        // is either exactly 8 hex digits or a decimal number.
        Matcher m = Pattern.compile(
                "\\bclass\\s+(\\w+)|\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]{8}|\\d+)\\s*;").matcher(src);
        // The type is the class keyword seen most recently. Braces are not tracked, so it stays
        // set until the next class keyword. Ints before any class are skipped.
        String type = null;
        List<String> lines = new ArrayList<>();
        while (m.find()) {
            if (m.group(1) != null) {
                type = m.group(1);
            } else if (type != null && !type.equals("R") && !type.equals("styleable")) {
                String value = m.group(3).toLowerCase();
                // Decimal values are printed as 8 lowercase hex digits, so 2131427357 becomes
                // 0x7f0b001d.
                String id = value.startsWith("0x") ? value : String.format("0x%08x", Long.parseLong(value));
                // R turns the dots of a style name into underscores: Base_AppTheme is Base.AppTheme.
                String name = type.equals("style") ? m.group(2).replace('_', '.') : m.group(2);
                lines.add(pkg + ":" + type + "/" + name + " = " + id);
            }
        }
        Path out = Path.of(args[2]);
        // A bare file name has no parent, and there is nothing to create.
        if (out.getParent() != null) Files.createDirectories(out.getParent());
        Files.write(out, lines);
        System.out.println("RToStableIds: " + lines.size() + " pinned ids -> " + out);
    }
}
