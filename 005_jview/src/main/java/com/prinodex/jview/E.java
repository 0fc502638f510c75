package com.prinodex.jview;

/**
 * Page layout constants and conversions between the two coordinate spaces
 * (cmd and pdf).
 * 
 * pdf: y grows up, 72 points/inch
 */
final class E
{
	final static int Unit = 72;
	final static int M_m = Unit/4; // quarter-inch margin
	final static int M_l = Unit/4; // quarter-inch margin
	final static int M_r = 594;
	final static int M_t = Unit/4; // quarter-inch margin
	final static int M_b = 760;
	final static float LineW = 0.05f;
	
		/**
		 * Convert deverbosifier coords to points on the PDF page.
		 */
		static float cmdCoordsToPDFCoords(double a) {
			return (float) (a / 10);
		}

		/**
		 * Convert points on the PDF page to deverbosifier coords.
		 * <p>
		 * No translation.
		 */
		static float pdfCoordsToCmdCoords(double a) {
			return (float) (a * 10);
		}

		/**
		 * Convenience
		 */
		static float yPos(double y) {
			return (float) (M_b - y);
		}
}
