/*
 * Empty marker type that the view interfaces here extend.
 */
package com.quadevio.aijiaxiaomei.data.base;

public interface IView {

}
