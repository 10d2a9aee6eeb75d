/*
 * Declares no fields or methods; an instance carries no data.
 */
package com.velsazo.framework.studyprogress;

import java.io.Serializable;

public class SCFStudyProgressItem implements Serializable {

}
