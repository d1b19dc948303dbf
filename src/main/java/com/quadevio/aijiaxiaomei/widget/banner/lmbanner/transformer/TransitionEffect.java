/*
 * Named page transition styles for the banner package's pages.
 */
package com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer;

public enum TransitionEffect {
	Default,
	Alpha,
	Rotate,
	Cube,
	Flip,
	Accordion,
	ZoomFade,
	Fade,
	ZoomCenter,
	ZoomStack,
	Stack,
	Depth,
	Zoom,
	ZoomOut,
	Parallax
}
