package app.analysis.filter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Additive tree ensemble: the score is baseline plus one leaf value from each tree.
 */
public final class TreeEnsemble {
    public final double baseline;
    public final MeditationModel[] trees;

    /**
     * Throws JSONException when baseline, trees or any tree's nodes entry is absent.
     */
    public TreeEnsemble(JSONObject json) throws JSONException {
        this.baseline = json.getDouble("baseline");
        JSONArray jsonTrees = json.getJSONArray("trees");
        this.trees = new MeditationModel[jsonTrees.length()];
        for (int treeIndex = 0; treeIndex < jsonTrees.length(); treeIndex++) {
            this.trees[treeIndex] = new MeditationModel(jsonTrees.getJSONObject(treeIndex).getJSONArray("nodes"));
        }
    }

    public final double score(double[] values) {
        double prediction = baseline;
        for (MeditationModel tree : trees) {
            int node = 0;
            // Each tree starts at node 0 and stops at the first node whose previousLevels entry is
            // true. A child index outside the arrays throws.
            while (!((boolean[]) tree.previousLevels)[node]) {
                // values must be laid out in the same order as the feature indices stored in every
                // tree.
                double value = values[((int[]) tree.featureMedians)[node]];
                // Non-finite feature values follow the node's stored default direction.
                boolean goLeft = Double.isNaN(value) || Double.isInfinite(value)
                        ? ((boolean[]) tree.smoother)[node]
                        : value <= ((double[]) tree.featureColumns)[node];
                node = goLeft ? ((int[]) tree.directionModels)[node] : ((int[]) tree.selectedParams)[node];
            }
            prediction += ((double[]) tree.levelModel)[node];
        }
        return prediction;
    }
}
