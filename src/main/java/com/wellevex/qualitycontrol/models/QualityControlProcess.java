package com.wellevex.qualitycontrol.models;

/**
 * An element of QualityControlResponse's process list. The app reads none of its fields.
 */
public class QualityControlProcess {
}
