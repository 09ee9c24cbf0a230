package com.torromex.clickercore.model.game.entities.artifacts;

/**
 * The artifact kinds that need their own class.
 */
public final class Artifacts {

    private Artifacts() {
    }

    static Artifact newOfKind(int kind) {
        return kind == Artifact.ARTIFACT_KIND_SHIELD ? new ArtifactShield() : new Artifact();
    }

    /**
     * Buying it asks the server for the shield, and the shield then lasts the action time
     * (GameManager.buyArtifactByPeople and buyArtifactByStars).
     */
    public static class ArtifactShield extends Artifact {
    }
}
