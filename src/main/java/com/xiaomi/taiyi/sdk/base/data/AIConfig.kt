/*
 * Describes one AI capability parsed from JSON: identity, type, plugin, filter, libraries and
 * models. parse reads the JSON text from a response body and defers to fromJson. fromJson
 * deserialises the JSON and keeps the raw text in jsonSource, which getParams later re-parses for
 * the free-form "params" object. Equality between configs goes by identifier, so two configs match
 * when their name and version agree, whatever their other fields.
 */
package com.xiaomi.taiyi.sdk.base.data

import com.google.gson.reflect.TypeToken
import com.xiaomi.taiyi.sdk.base.utils.JsonUtil
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse
import org.json.JSONObject

open class AIConfig {

    companion object {
        private const val TAG = "AIConfig"

        const val TYPE_UNKNOWN = -1
        const val TYPE_LOCAL = 0
        const val TYPE_CLOUD = 1
        const val TYPE_MIXED = 2

        @JvmStatic
        fun parse(api: String, response: AIResponse): AIConfig? {
            // A missing or empty "ai_config_json" value logs the api name and returns null.
            val json = response.body.getString("ai_config_json", "")
            if (json.isNullOrEmpty()) {
                SdkLog.e(TAG, "parse $api empty!")
                return null
            }
            return fromJson(json)
        }

        @JvmStatic
        fun fromJson(json: String): AIConfig? {
            val aiConfig = JsonUtil.fromJson<AIConfig>(json, object : TypeToken<AIConfig>() {}.type)
            // The raw text is kept so that fields not mapped to properties, such as "params", stay
            // reachable.
            aiConfig?.jsonSource = json
            return aiConfig
        }
    }

    var version = 0L
    @Deprecated("")
    var code = ""
    var api = ""
    var name = ""
    var disabled = false
    /**
     * Default 0 equals TYPE_LOCAL.
     */
    var type = 0
    var parent: String? = null
    var isLLM = false
    var plugin: AIPlugin? = null
    var filter: List<String> = ArrayList()
    var libraries: List<AILibrary> = ArrayList()
    var models : List<AIModel> = ArrayList()
    var jsonSource: String = ""

    /**
     * Re-parses jsonSource on each call; a missing "params" entry yields a new empty object.
     */
    fun getParams(): JSONObject {
        return JSONObject(jsonSource).optJSONObject("params") ?: JSONObject()
    }

    /**
     * For example, name "seg" with version 3 gives "seg:3".
     */
    fun identifier(): String {
        return "$name:$version"
    }

    /**
     * True only when a plugin is present and its id is non-empty.
     */
    fun isAtom(): Boolean {
        return plugin?.id?.isNotEmpty() == true
    }

    fun isFilter(): Boolean {
        return filter.isNotEmpty()
    }

    /**
     * A null argument compares a string with null, so the result is false.
     */
    fun match(config: AIConfig?): Boolean {
        return identifier() == config?.identifier()
    }

    override fun toString(): String {
        return "AI($api, $name, $version, $disabled)"
    }
}
