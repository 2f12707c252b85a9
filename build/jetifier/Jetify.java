/*
 * Turns the command-line arguments into input/output file pairs and runs one jetifier processor,
 * built from the default configuration, over all of the pairs in a single transform call.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Rewrites support-library references in AARs to AndroidX: Jetify in1 out1 [in2 out2 ...]. */
public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new HashSet<>();
        // Arguments are taken two at a time, and an odd last argument has no partner, so it is
        // skipped: five arguments give two mappings.
        for (int i = 0; i + 1 < args.length; i += 2) files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        p.transform2(files, true, false);
    }
}
