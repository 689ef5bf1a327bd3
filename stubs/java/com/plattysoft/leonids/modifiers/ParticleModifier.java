// Stand-in for the leonids particle library's ParticleModifier (leonids is not served by any
// registry here): changes a particle by its age in ms, as FadeInOutModifier does with the alpha.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {

    void apply(Particle particle, long miliseconds);
}
