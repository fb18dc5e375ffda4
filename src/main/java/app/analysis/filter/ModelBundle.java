/*
 * Groups a names array, a string-to-double map and a TreeEnsemble scorer into final fields,
 * storing the given references as passed.
 */
package app.analysis.filter;

import java.util.HashMap;

public final class ModelBundle {
    public final String[] names;
    public final HashMap<String, Double> medians;
    public final TreeEnsemble ensemble;

    public ModelBundle(String[] names, HashMap<String, Double> medians, TreeEnsemble ensemble) {
        this.names = names;
        this.medians = medians;
        this.ensemble = ensemble;
    }
}
