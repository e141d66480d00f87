-- the list of the install
@one.sql
two.sql
