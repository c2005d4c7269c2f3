package tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Reversed {

    /**
     * A reversed copy, so the caller may change the list while walking it.
     */
    public static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }
}
