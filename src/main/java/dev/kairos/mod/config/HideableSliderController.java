package dev.kairos.mod.config;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.slider.IntegerSliderController;
import dev.isxander.yacl3.gui.controllers.slider.SliderControllerElement;

/**
 * Integer slider that sets a global flag while the user is dragging ANY
 * Kairos slider, so other UI can be hidden during the drag.
 *
 * Fade timing: 150ms fade-out, 200ms fade-in.
 */
public class HideableSliderController extends IntegerSliderController {

	/** Global flag -- true while any Kairos slider is being dragged. */
	private static volatile boolean anySliderDragging = false;

	/** Timestamp (nanos) when drag state last changed, for fade animation. */
	private static long dragStateChangeTime = 0;
	/**
	 * Set on the first press and never cleared again. Together with a zero timestamp, it tells "no
	 * drag yet" apart from "fading back in".
	 */
	private static boolean lastDragWasStart = false;

	/** Duration of fade animation in nanoseconds (150ms fade-out, 200ms fade-in). */
	private static final long FADE_OUT_NS = 150_000_000L;
	private static final long FADE_IN_NS = 200_000_000L;

	public HideableSliderController(Option<Integer> option, int min, int max, int interval) {
		super(option, min, max, interval);
	}

	/**
	 * Returns true if any Kairos slider is currently being dragged.
	 */
	public static boolean isAnySliderDragging() {
		return anySliderDragging;
	}

	/**
	 * Returns a fade opacity multiplier (0.0 - 1.0) for UI elements.
	 * Smoothly transitions between 1.0 (visible) and 0.0 (hidden).
	 */
	public static float getUIOpacity() {
		// Example: 75 ms into a drag gives 1 − 75/150 = 0.5. 100 ms after release gives 100/200 =
		// 0.5. Both clamp at full after 150 or 200 ms.
		long elapsed = System.nanoTime() - dragStateChangeTime;
		if (anySliderDragging) {
			// Fading out
			float t = Math.min(1.0f, (float) elapsed / FADE_OUT_NS);
			return 1.0f - t;
		}
		// Only true before the first press. After that, lastDragWasStart stays true, so the
		// fade-in branch is always used.
		if (!lastDragWasStart && dragStateChangeTime <= 0) {
			// No drag has happened yet
			return 1.0f;
		}
		// Fading back in
		return Math.min(1.0f, (float) elapsed / FADE_IN_NS);
	}

	@Override
	public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
		return new HideableSliderElement(this, screen, widgetDimension,
			min(), max(), interval());
	}

	/**
	 * Slider widget that sets the global drag flag.
	 *
	 * Press-hold-drag-release model:
	 * - Mouse down on slider -> global flag set true (UI starts fading out)
	 * - Horizontal drag -> value steps by one increment per movement of more than half a pixel
	 * - Mouse released -> global flag set false (UI starts fading in)
	 */
	private static class HideableSliderElement extends SliderControllerElement {

		/**
		 * Per-widget state, so only the slider that took the press reacts to drag and release. The
		 * static flag is shared by all sliders.
		 */
		private boolean isDragging = false;
		/** Previous frame mouse x for delta computation. */
		private double lastMouseX = 0.0;

		public HideableSliderElement(HideableSliderController controller, YACLScreen screen,
				Dimension<Integer> dim, double min, double max, double interval) {
			super(controller, screen, dim, min, max, interval);
		}

		@Override
		public boolean onMouseClicked(double mouseX, double mouseY, int button) {
			// A drag starts only when the base slider accepted the press and it was the left
			// button.
			boolean result = super.onMouseClicked(mouseX, mouseY, button);
			if (result && button == 0) {
				isDragging = true;
				lastMouseX = mouseX;
				anySliderDragging = true;
				dragStateChangeTime = System.nanoTime();
				lastDragWasStart = true;
			}
			return result;
		}

		@Override
		public boolean onMouseDragged(double mouseX, double mouseY, int button,
				double deltaX, double deltaY) {
			if (isDragging && button == 0) {
				// The delta comes from the x stored at the previous event, not from the deltaX
				// argument.
				double dx = mouseX - lastMouseX;
				lastMouseX = mouseX;

				// One increment per event, whatever the distance. A 12-pixel jump moves the value
				// the same single step as a 1-pixel move, and movements of 0.5 pixel or less do
				// nothing.
				if (Math.abs(dx) > 0.5) {
					// Positive = increment, negative = decrement
					double valueDelta = dx > 0 ? 1.0 : -1.0;
					incrementValue(valueDelta);
				}

				// The drag is consumed here, so the base slider's own position-based dragging
				// never also changes the value.
				return true;
			}
			return super.onMouseDragged(mouseX, mouseY, button, deltaX, deltaY);
		}

		@Override
		public boolean onMouseReleased(double mouseX, double mouseY, int button) {
			// Only the slider that started the drag clears the flag and restarts the fade-in
			// clock.
			if (isDragging && button == 0) {
				isDragging = false;
				anySliderDragging = false;
				dragStateChangeTime = System.nanoTime();
			}
			return super.onMouseReleased(mouseX, mouseY, button);
		}
	}
}
