// Stand-in: the short names under which the player code reaches the immutable list, frozenlists.FrozenList.
package I2

typealias G_2 = frozenlists.FrozenList
typealias U_2 = frozenlists.FrozenList
