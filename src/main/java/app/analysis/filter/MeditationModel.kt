/*
 * Loads a JSON model asset once at construction, checks its sample rate, cadence, direction
 * horizon and required window keys, and builds a level ensemble, per-window direction ensembles
 * and per-window correction parameters from it. predictLevel scores the level ensemble on a
 * median-filled feature vector and clamps the result to 0..100. It then scores the "5.0" direction
 * model on those features plus the level and a smoothed delta, and applies the "point" or "state"
 * correction. The result is stored in previousLevels, which the next "state" call reads, so calls
 * must come in time order.
 */
package app.analysis.filter

import android.content.Context
import app.analysis.smoothing.LevelSmoother
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

internal class MeditationModel(context: Context) {
    private val featureColumns: Array<String>
    private val featureMedians: HashMap<String, Double>
    private val levelModel: TreeEnsemble
    private val directionModels: HashMap<String, ModelBundle>
    private val selectedParams: HashMap<String, SelectedParams>
    @JvmField val smoother: LevelSmoother
    /**
     * Keyed by window key and written after every prediction, so it always holds the last clamped
     * level returned for that window.
     */
    @JvmField val previousLevels = HashMap<String, Double>()

    init {
        // Reads the whole asset in 8192-byte chunks and decodes it as UTF-8; both streams are
        // closed by use. Any missing required key makes the getX calls throw JSONException, so
        // construction fails.
        val modelText = context.assets
            .open("eeg_meditation/meditation_model.json")
            .use { stream ->
                ByteArrayOutputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = stream.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                    }
                    output.toByteArray()
                }
            }
            .toString(StandardCharsets.UTF_8)
        val json = JSONObject(modelText)
        if (json.getInt("sample_rate_hz") != 250) {
            throw JSONException("meditation model sample rate must be 250 Hz")
        }
        // Output interval must be 1.0 within 1e-6, while the training interval gets 0.05 of slack:
        // 1.04 passes, 1.06 throws.
        if (abs(json.getDouble("output_interval_sec") - 1.0) > 1e-6 ||
            abs(json.getDouble("training_sequence_interval_sec") - 1.0) > 0.05) {
            throw JSONException("meditation model cadence must be trained and exported at 1 Hz")
        }
        if (json.getInt("direction_horizon_steps") != 5) {
            throw JSONException("meditation direction horizon must be five 1 Hz steps")
        }
        val directionsJson = json.getJSONObject("direction_models")
        // Only these two keys are required; any other window keys present are loaded as well.
        if (!directionsJson.has("3.0") || !directionsJson.has("5.0")) {
            throw JSONException("meditation model must provide 3 s and 5 s windows")
        }
        val level = json.getJSONObject("level")
        val columns = level.getJSONArray("feature_columns")
        // Column order fixes each feature's position in the vector passed to score.
        featureColumns = Array(columns.length()) { index -> columns.getString(index) }
        val medians = level.getJSONObject("feature_medians")
        featureMedians = HashMap<String, Double>().apply {
            medians.keys().forEach { key -> this[key] = medians.getDouble(key) }
        }
        levelModel = TreeEnsemble(level.getJSONObject("model"))

        directionModels = HashMap<String, ModelBundle>().apply {
            directionsJson.keys().forEach { key ->
                val direction = directionsJson.getJSONObject(key)
                val directionColumnsJson = direction.getJSONArray("feature_columns")
                val directionMediansJson = direction.getJSONObject("feature_medians")
                this[key] = ModelBundle(
                    Array(directionColumnsJson.length()) { index ->
                        directionColumnsJson.getString(index)
                    },
                    HashMap<String, Double>().apply {
                        directionMediansJson.keys().forEach { name ->
                            this[name] = directionMediansJson.getDouble(name)
                        }
                    },
                    TreeEnsemble(direction.getJSONObject("model")),
                )
            }
        }
        val paramsJson = json.getJSONObject("selected_params")
        selectedParams = HashMap<String, SelectedParams>().apply {
            paramsJson.keys().forEach { key ->
                val parameters = paramsJson.getJSONObject(key)
                // A missing gamma or alpha becomes 0.0; with gamma 0 a "point" strategy just
                // returns the raw level.
                this[key] = SelectedParams(
                    strategy = parameters.getString("strategy"),
                    gamma = parameters.optDouble("gamma", 0.0),
                    alpha = parameters.optDouble("alpha", 0.0),
                )
            }
        }
        smoother = LevelSmoother(json.getInt("direction_horizon_steps"))
    }

    @Synchronized
    fun predictLevel(features: HashMap<String, Double>): Float {
        val windowSeconds = 5.0
        // Locale.US guarantees a dot separator, so the key is "5.0" and matches the JSON keys.
        val windowKey = String.format(Locale.US, "%.1f", windowSeconds)
        val rawLevel = min(
            100.0,
            max(0.0, levelModel.score(buildFeatureVector(features, featureColumns, featureMedians))),
        )
        // The smoother is called on every prediction, even when no direction model exists.
        val smoothedDelta = smoother.delta(rawLevel, windowKey)

        val directionModel = directionModels[windowKey]
        val predictedDelta = if (directionModel != null) {
            // Copies the map so the caller's features are not changed; these two entries replace
            // any same-named inputs.
            val directionFeatures = HashMap(features).apply {
                this["level_pred"] = rawLevel
                this["level_delta"] = smoothedDelta
            }
            val score = directionModel.ensemble.score(
                buildFeatureVector(
                    directionFeatures,
                    directionModel.names,
                    directionModel.medians,
                ),
            )
            // Logistic function, split by sign to avoid overflow in exp.
            val up = if (score >= 0.0) {
                1.0 / (exp(-score) + 1.0)
            } else {
                val expScore = exp(score)
                expScore / (expScore + 1.0)
            }
            // Equals 2·up − 1, giving a value in -1..1: score 0 gives up 0.5 and 0; score 2 gives
            // up ≈ 0.881 and ≈ 0.762.
            up - (1.0 - up)
        } else {
            0.0
        }

        val selected = selectedParams[windowKey]
        val correctedLevel = when {
            selected != null && "point" == selected.strategy ->
                rawLevel + selected.gamma * predictedDelta
            selected != null && "state" == selected.strategy -> {
                // Blend the projected previous level with the current raw level.
                val previous = previousLevels[windowKey]
                // The first call for a window has no stored level, so it returns the raw level
                // unchanged.
                if (previous == null) {
                    rawLevel
                } else {
                    val rate = previous + selected.gamma * predictedDelta
                    // Example: previous 50, gamma 10, delta 0.5 gives rate 55; with alpha 0.3 and
                    // raw 60 the result is 16.5 + 42 = 58.5.
                    selected.alpha * rate + (1.0 - selected.alpha) * rawLevel
                }
            }
            else -> rawLevel
        }

        val clipped = min(100.0, max(0.0, correctedLevel))
        // The clipped value is stored, so the next "state" step starts from a level inside 0..100.
        previousLevels[windowKey] = clipped
        return clipped.toFloat()
    }

}

/**
 * Any strategy other than "point" or "state" makes predictLevel return the raw level.
 */
private class SelectedParams(val strategy: String, val gamma: Double, val alpha: Double)

// Missing or non-finite features fall back to the median, then to 0.
private fun buildFeatureVector(
    features: HashMap<String, Double>,
    columns: Array<String>,
    medians: HashMap<String, Double>,
) = DoubleArray(columns.size) { index ->
    var value = features[columns[index]]
    /**
     * A column found in neither map becomes 0.0. Feature keys that are not listed in columns are
     * ignored.
     */
    if (value == null || value.isNaN() || value.isInfinite()) {
        value = medians[columns[index]]
    }
    if (value != null && !value.isNaN() && !value.isInfinite()) {
        value
    } else {
        0.0
    }
}
