/*
 * Lists the clock templates that drive the clock's visibility rules and its lowercased template
 * id.
 */
package com.miui.aod.flip

enum class FlipLinkageTemplateId {
    SPLICING,
    Classic,
    Doodle,
    Pets,
    Bubble,
    Interactive_Pets,
    AI_Pets
}
