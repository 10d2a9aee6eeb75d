package com.velsazo.framework.config;

import java.io.Serializable;

/**
 * An entry of the settings' domain_colors. Nothing reads its values.
 */
public class SCFDomainColor implements Serializable {
}
