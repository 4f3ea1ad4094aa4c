/*
 * An EntityBase subtype with no members, used as the folder argument of page and file calls.
 */
package com.belrazo.binder.model.entity;

public class BinderFolder extends EntityBase {
}
