/*
 * A plain EntityBase subtype; it declares no fields or methods of its own.
 */
package com.belrazo.binder.model.entity;

public class BinderPageElement extends EntityBase {
}
