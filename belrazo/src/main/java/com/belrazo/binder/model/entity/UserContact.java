/*
 * Adds nothing to UserObject; UserContactsInteractorImpl builds one per returned contact.
 */
package com.belrazo.binder.model.entity;

public class UserContact extends UserObject {
}
