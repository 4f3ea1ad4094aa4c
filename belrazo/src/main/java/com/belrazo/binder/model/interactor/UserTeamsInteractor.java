package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;

/**
 * The teams the signed-in user belongs to.
 */
public interface UserTeamsInteractor extends Interactor {
    public void retrieveTeams(Callback<Collection<UserTeam>> callback);
}
