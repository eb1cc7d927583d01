/*
 * Declares a generic type over BaseSortViewData subclasses with no members.
 */
package com.zenrivio.apptrans.viewmodel.expore;

import com.zenrivio.apptrans.viewmodel.common.BaseSortViewData;

public class CopyFile<T extends BaseSortViewData> {
}
