package app.analysis.filter;

import java.util.HashMap;

/**
 * Holds the three references exactly as given; nothing is copied or checked.
 */
public final class ModelBundle {
    public final String[] names;
    public final HashMap<String, Double> features;
    public final TreeEnsemble ensemble;

    public ModelBundle(String[] names, HashMap<String, Double> features, TreeEnsemble ensemble) {
        this.names = names;
        this.features = features;
        this.ensemble = ensemble;
    }
}
