/*
 * An empty package-private class with no members or behaviour.
 */
package com.alratec.flashlight.feedback;

class FeedbackPlaceholder {
}
