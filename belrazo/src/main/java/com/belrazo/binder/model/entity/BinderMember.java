/*
 * Adds nothing to UserObject; BinderInteractorImpl builds these from a binder's member changes.
 */
package com.belrazo.binder.model.entity;

public class BinderMember extends UserObject {
}
