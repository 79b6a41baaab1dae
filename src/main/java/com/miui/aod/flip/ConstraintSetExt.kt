/*
 * Re-anchors the left and right edges of two views in a ConstraintLayout, the clock container and
 * the clock info container, to place the content on the side away from the camera cutout. Every
 * extension keeps the same order: clone the layout's current constraints into this set, clear and
 * reconnect LEFT and RIGHT for the given Direction, then applyTo the same layout. Only
 * CAMERA_CUTOUT_ON_THE_LEFT and CAMERA_CUTOUT_ON_THE_RIGHT change anything; any other Direction
 * writes the cloned constraints back as they were. The templates differ only in which containers
 * move and whether a container spans up to ids.gideLineVerticalId or is pinned to a single parent
 * edge.
 */
package com.miui.aod.flip

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.miui.aod.widget.Direction

/**
 * Moves only the clock info container. The clock container keeps whatever horizontal anchors the
 * layout already has, so if classic or pets ran earlier it stays pinned to an edge. With the left
 * cutout the info container spans from the left of ids.gideLineVerticalId to the parent's right
 * edge.
 */
fun ConstraintSet.splicing(ids: Ids, direction: Direction, layout: ConstraintLayout) {
    // clone must come first: it fills this set with the present constraints of every child, so
    // anchors that are not touched below are written back unchanged by applyTo.
    clone(layout)
    // Each branch clears both LEFT and RIGHT before it connects, so no anchor left over from the
    // cloned layout, or from an earlier call with the other direction, stays active.
    when (direction) {
        Direction.CAMERA_CUTOUT_ON_THE_LEFT -> {
            // 拼接类型的摄像头在左面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )
        }

        // Mirror of the left-cutout case: from the parent's left edge to the guideline.
        Direction.CAMERA_CUTOUT_ON_THE_RIGHT -> {
            // 拼接类型的摄像头在右面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )
        }

        else -> {
            // do nothing
        }
    }
    // Writes the edited set back to the layout it was cloned from; this also happens when the else
    // branch changed nothing.
    applyTo(layout)
}

/**
 * Places the info container exactly as splicing does, then pins the clock container to one parent
 * edge. With the left cutout it keeps only a RIGHT anchor and sits flush against the parent's
 * right edge; with the right cutout it keeps only a LEFT anchor against the parent's left edge.
 */
fun ConstraintSet.classic(ids: Ids, direction: Direction, layout: ConstraintLayout) {
    clone(layout)
    when (direction) {
        Direction.CAMERA_CUTOUT_ON_THE_LEFT -> {
            // 经典模板，摄像头在左面，字在右面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )

            // Both sides are cleared but only RIGHT is reconnected. Without the LEFT clear, an old
            // left anchor would remain and the container would be placed between it and the right
            // edge instead of flush.
            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )
        }

        Direction.CAMERA_CUTOUT_ON_THE_RIGHT -> {
            // 经典模板，摄像头在右面，字在左面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )

            // Mirror of the branch above: the clock container is left with only its LEFT anchor to
            // the parent's left edge.
            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
        }

        else -> {
            // do nothing
        }
    }
    applyTo(layout)
}


/**
 * Gives both containers the same horizontal span. With the left cutout each runs from the left of
 * ids.gideLineVerticalId to the parent's right edge; with the right cutout each runs from the
 * parent's left edge to the right of ids.gideLineVerticalId. bubble, interactive_Pets and ai_Pets
 * make exactly the same calls.
 */
fun ConstraintSet.doodle(ids: Ids, direction: Direction, layout: ConstraintLayout) {
    clone(layout)
    when (direction) {
        Direction.CAMERA_CUTOUT_ON_THE_LEFT -> {
            // 涂鸦模板，摄像头在左面，字在右面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )

            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            // Unlike classic, the clock container is anchored on both sides here, so it is placed
            // within the same span as the info container instead of flush against an edge.
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )
        }

        Direction.CAMERA_CUTOUT_ON_THE_RIGHT -> {
            // 涂鸦模板，摄像头在右面，字在左面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )

            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )
        }

        else -> {
            // do nothing
        }
    }
    applyTo(layout)
}


/**
 * Pins the clock container to one parent edge, as classic does, then ties the info container's
 * LEFT to the clock container's LEFT. The info container's RIGHT goes to the parent's right edge
 * for the left cutout but to ids.gideLineVerticalId for the right cutout, so only the right-cutout
 * branch uses the vertical id.
 */
fun ConstraintSet.pets(ids: Ids, direction: Direction, layout: ConstraintLayout) {
    clone(layout)
    when (direction) {
        Direction.CAMERA_CUTOUT_ON_THE_LEFT -> {
            // 宠物模板，摄像头在左面，字在右面
            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )

            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            // Because the clock container hangs from the parent's right edge, its left edge moves
            // left as it gets wider. The info container's left edge follows it, so a wider clock
            // also widens the info span.
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.clockContainerId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )
        }

        Direction.CAMERA_CUTOUT_ON_THE_RIGHT -> {
            // 宠物模板，摄像头在右面，字在左面
            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )

            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            // Here the clock container hangs from the parent's left edge, so the info container
            // starts where the clock starts and ends at ids.gideLineVerticalId.
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.clockContainerId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )
        }

        else -> {
            // do nothing
        }
    }
    applyTo(layout)
}


/**
 * Issues the same constraints as doodle for both directions. Nothing is shared between the two
 * functions, so each can be changed on its own.
 */
fun ConstraintSet.bubble(ids: Ids, direction: Direction, layout: ConstraintLayout) {
    clone(layout)
    when (direction) {
        Direction.CAMERA_CUTOUT_ON_THE_LEFT -> {
            // 气泡模板，摄像头在左面，字在右面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )

            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )
        }

        Direction.CAMERA_CUTOUT_ON_THE_RIGHT -> {
            // 气泡模板，摄像头在右面，字在左面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )

            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )
        }

        else -> {
            // do nothing
        }
    }
    // As in the other templates, applyTo runs after the when, so a Direction outside the two
    // cutout cases still rewrites the layout with its own cloned constraints.
    applyTo(layout)
}


/**
 * Makes the same calls as doodle and bubble, not as pets: both containers share the span between
 * ids.gideLineVerticalId and the far parent edge.
 */
fun ConstraintSet.interactive_Pets(ids: Ids, direction: Direction, layout: ConstraintLayout) {
    clone(layout)
    when (direction) {
        Direction.CAMERA_CUTOUT_ON_THE_LEFT -> {
            // 互动宠物模板，摄像头在左面，字在右面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )

            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )
        }

        Direction.CAMERA_CUTOUT_ON_THE_RIGHT -> {
            // 互动宠物模板，摄像头在右面，字在左面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )

            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )
        }

        else -> {
            // do nothing
        }
    }
    applyTo(layout)
}


/**
 * Also the same as doodle. Changing this template's layout means editing this function, because
 * nothing is factored out between the templates.
 */
fun ConstraintSet.ai_Pets(ids: Ids, direction: Direction, layout: ConstraintLayout) {
    clone(layout)
    when (direction) {
        Direction.CAMERA_CUTOUT_ON_THE_LEFT -> {
            // AI宠物模板，摄像头在左面，字在右面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )

            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.gideLineVerticalId,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.parent,
                ConstraintSet.RIGHT
            )
        }

        Direction.CAMERA_CUTOUT_ON_THE_RIGHT -> {
            // AI宠物模板，摄像头在右面，字在左面
            clear(ids.clockInfoContainerId, ConstraintSet.LEFT)
            clear(ids.clockInfoContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockInfoContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )

            clear(ids.clockContainerId, ConstraintSet.LEFT)
            clear(ids.clockContainerId, ConstraintSet.RIGHT)
            connect(
                ids.clockContainerId,
                ConstraintSet.LEFT,
                ids.parent,
                ConstraintSet.LEFT
            )
            connect(
                ids.clockContainerId,
                ConstraintSet.RIGHT,
                ids.gideLineVerticalId,
                ConstraintSet.RIGHT
            )
        }

        else -> {
            // do nothing
        }
    }
    // Since every call starts from a fresh clone, calling two templates one after the other leaves
    // the second call's anchors on the containers it touches; anchors it does not touch stay as
    // the first call set them.
    applyTo(layout)
}
