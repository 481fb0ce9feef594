package com.wellevex.qualitycontrol.models;

/**
 * An element of QualityControlResponse's step list. The app reads none of its fields.
 */
public class QualityControlProcessStep {
}
