/*
 * A UserObject subtype that declares no fields or methods of its own.
 */
package com.belrazo.binder.model.entity;

public class TeamMember extends UserObject {
}
