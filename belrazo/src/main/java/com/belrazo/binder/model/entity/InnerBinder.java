package com.belrazo.binder.model.entity;

/**
 * The binder behind a UserBinder entry: its object id is the binder's id.
 */
public class InnerBinder extends BinderObject {
}
